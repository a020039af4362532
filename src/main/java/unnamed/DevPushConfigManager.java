package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps live and saved device records in step by deviceKey and turns them into the push config
 * XML.
 */
public class DevPushConfigManager implements ConfigStore {

	/**
	 * Live records built from the store's device infos; getDevices hands out this same list.
	 */
	public ArrayList<DeviceRecord> devices = null;
	/**
	 * Records as loaded from or written to the store, holding the push settings and alarm flags
	 * that mergeWithSaved copies onto the live records.
	 */
	public ArrayList<DeviceRecord> savedDevices = null;

	/**
	 * Sent as ChannelID for device-wide messages that have no channel.
	 */
	private static String EMPTY_CHANNEL_ID = "00000000000000000000000000000000";

	public DevPushConfigManager(Context context) {
		// Order matters: mergeWithSaved needs both lists that reloadDevices fills.
		reloadDevices();
		mergeWithSaved();
	}

	public ArrayList<DeviceRecord> getDevices() {
		return devices;
	}

	public ArrayList<DeviceRecord> getSavedDevices() {
		return savedDevices;
	}

	/**
	 * Reads the store again on each call and leaves the fields unchanged.
	 */
	public ArrayList<DeviceRecord> fetchStoredDevices() {
		return ScreenMetrics.configStore.loadDevices(true);
	}

	public ArrayList<DeviceRecord> reloadDevices() {
		Logger.log("InitDeviceData---->");

		// A null result from the store becomes an empty list, so mergeWithSaved can always iterate
		// it.
		this.savedDevices = ScreenMetrics.configStore.loadDevices(true);
		if (this.savedDevices == null) {
			this.savedDevices = new ArrayList();
		}
		ArrayList<DeviceInfo> deviceInfos = ScreenMetrics.configStore
				.loadDeviceInfos();
		if (this.devices == null) {
			this.devices = new ArrayList<DeviceRecord>();
		} else {
			// The existing list is cleared and refilled rather than replaced, so a reference
			// obtained from getDevices stays current.
			this.devices.clear();
		}
		// Null or empty device infos leave devices empty.
		if ((deviceInfos != null) && (deviceInfos.size() != 0)) {

			for (int i = 0; i < deviceInfos.size(); i++) {
				DeviceInfo dev = deviceInfos.get(i);
				DeviceRecord devRcd = new DeviceRecord();
				devRcd.deviceName = dev.deviceName;
				devRcd.deviceKey = dev.deviceKey;
				devRcd.serialNumber = dev.serialNumber;
				devRcd.ipAddress = dev.ipAddress;
				devRcd.hasPushConfig = dev.hasPushConfig;
				if (dev.faceModels != null) {
					devRcd.faceModels = dev.faceModels;
					List<FaceEntry> motionGroups = devRcd.faceModels.getMotionChannels();
					FaceEntry faceg;
					if (motionGroups != null) {
						for (int k = 0; k < motionGroups.size(); k++) {
							OptionItem motionEntry = new OptionItem();
							faceg = (FaceEntry) motionGroups.get(k);
							motionEntry.channelId = faceg.channelId;
							motionEntry.name = faceg.channelName;
							// Each entry's index is its position in the reported list, and every
							// channel starts enabled. mergeWithSaved and updateDevice later
							// restore saved flags by channel id.
							motionEntry.index = k;
							motionEntry.enabled = true;
							devRcd.motionChannels.add(motionEntry);
						}
					}
					motionGroups = devRcd.faceModels.getSensorChannels();
					if (motionGroups != null) {
						devRcd.sensorChannels.clear();
						for (int k = 0; k < motionGroups.size(); k++) {
							OptionItem motionEntry = new OptionItem();
							faceg = (FaceEntry) motionGroups.get(k);
							motionEntry.channelId = faceg.channelId;
							motionEntry.name = faceg.channelName;
							motionEntry.index = k;
							motionEntry.enabled = true;
							devRcd.sensorChannels.add(motionEntry);
						}
					}
					List<FaceModels.Rules.Rule> groupRules = devRcd.faceModels.getOscRules();
					FaceModels.Rules.Rule rule;
					if (groupRules != null) {
						devRcd.oscChannels.clear();
						for (int j = 0; j < groupRules.size(); j++) {
							OptionItem ruleEntry = new OptionItem();
							rule = (FaceModels.Rules.Rule) groupRules.get(j);
							ruleEntry.channelId = rule.channelId;
							ruleEntry.name = rule.channelName;
							ruleEntry.index = j;
							ruleEntry.enabled = true;
							devRcd.oscChannels.add(ruleEntry);
						}
					}
					groupRules = devRcd.faceModels.getAvdRules();
					if (groupRules != null) {
						devRcd.avdChannels.clear();
						for (int j = 0; j < groupRules.size(); j++) {
							OptionItem ruleEntry = new OptionItem();
							rule = (FaceModels.Rules.Rule) groupRules.get(j);
							ruleEntry.channelId = rule.channelId;
							ruleEntry.name = rule.channelName;
							ruleEntry.index = j;
							ruleEntry.enabled = true;
							devRcd.avdChannels.add(ruleEntry);
						}
					}
					groupRules = devRcd.faceModels.getTripwireRules();
					if (groupRules != null) {
						devRcd.tripwireChannels.clear();
						for (int j = 0; j < groupRules.size(); j++) {
							OptionItem ruleEntry = new OptionItem();
							rule = (FaceModels.Rules.Rule) groupRules.get(j);
							ruleEntry.channelId = rule.channelId;
							ruleEntry.name = rule.channelName;
							ruleEntry.index = j;
							ruleEntry.enabled = true;
							devRcd.tripwireChannels.add(ruleEntry);
						}
					}
					groupRules = devRcd.faceModels.getPeaRules();
					if (groupRules != null) {
						devRcd.peaChannels.clear();
						for (int j = 0; j < groupRules.size(); j++) {
							OptionItem ruleEntry = new OptionItem();
							rule = (FaceModels.Rules.Rule) groupRules.get(j);
							ruleEntry.channelId = rule.channelId;
							ruleEntry.name = rule.channelName;
							ruleEntry.index = j;
							ruleEntry.enabled = true;
							devRcd.peaChannels.add(ruleEntry);
						}
					}
					groupRules = devRcd.faceModels.getVfdRules();
					if (groupRules != null) {
						devRcd.vfdChannels.clear();
						for (int j = 0; j < groupRules.size(); j++) {
							OptionItem ruleEntry = new OptionItem();
							rule = (FaceModels.Rules.Rule) groupRules.get(j);
							ruleEntry.channelId = rule.channelId;
							ruleEntry.name = rule.channelName;
							ruleEntry.index = j;
							ruleEntry.enabled = true;
							devRcd.vfdChannels.add(ruleEntry);
						}
					}
				}
				this.devices.add(devRcd);
			}
		}
		return this.devices;
	}

	public void mergeWithSaved() {
		if ((this.devices == null) || (this.savedDevices == null)) {
			return;
		}
		boolean needSave = false;
		for (int i = 0; i < this.devices.size(); i++) {
			DeviceRecord rec = (DeviceRecord) this.devices.get(i);
			boolean found = false;
			for (int k = 0; k < this.savedDevices.size(); k++) {
				DeviceRecord saved = (DeviceRecord) this.savedDevices.get(k);
				// Records are matched by deviceKey, and the first saved match wins.
				if (!saved.deviceKey.equals(rec.deviceKey)) {
					continue;
				}
				rec.pushEnabled = saved.pushEnabled;
				rec.pushTrigger = saved.pushTrigger;
				rec.noDisk = saved.noDisk;
				rec.diskRwError = saved.diskRwError;
				rec.diskFull = saved.diskFull;
				rec.illegalAccess = saved.illegalAccess;
				rec.frontEndOffline = saved.frontEndOffline;
				rec.videoLoss = saved.videoLoss;
				rec.hddPullOut = saved.hddPullOut;
				// Channel lists from the saved record are used only when the device reported none
				// of that kind, for example when faceModels was null.
				if (rec.motionChannels.size() == 0) {
					// The saved entries are added, not copied, so this list and the saved record
					// share the same OptionItem objects. A later change to one's enabled flag
					// shows in both.
					rec.motionChannels.addAll(saved.motionChannels);
				}
				if (rec.sensorChannels.size() == 0) {
					rec.sensorChannels.addAll(saved.sensorChannels);
				}
				if (rec.oscChannels.size() == 0) {
					rec.oscChannels.addAll(saved.oscChannels);
				}
				if (rec.avdChannels.size() == 0) {
					rec.avdChannels.addAll(saved.avdChannels);
				}
				if (rec.tripwireChannels.size() == 0) {
					rec.tripwireChannels.addAll(saved.tripwireChannels);
				}
				if (rec.peaChannels.size() == 0) {
					rec.peaChannels.addAll(saved.peaChannels);
				}
				if (rec.vfdChannels.size() == 0) {
					rec.vfdChannels.addAll(saved.vfdChannels);
				}
				// Runs after the fallback above. For shared entries it changes nothing; otherwise
				// each freshly built channel takes the saved enabled flag by channel id.
				copyChannelStates(rec.motionChannels, saved.motionChannels);
				copyChannelStates(rec.sensorChannels, saved.sensorChannels);
				copyChannelStates(rec.oscChannels, saved.oscChannels);
				copyChannelStates(rec.avdChannels, saved.avdChannels);
				copyChannelStates(rec.tripwireChannels, saved.tripwireChannels);
				copyChannelStates(rec.peaChannels, saved.peaChannels);
				copyChannelStates(rec.vfdChannels, saved.vfdChannels);
				rec.faceMatch = saved.faceMatch;
				this.devices.set(i, rec);
				found = true;
				break;
			}
			if (!found) {
				// A device without a saved entry gets a separate copy, so toggles on the live
				// record do not reach the saved list until it is stored again. The store is
				// written once after the loop, and only if something was added.
				this.savedDevices.add(cloneDevice(rec));
				needSave = true;
			}
		}
		if (needSave) {
			ScreenMetrics.configStore.saveDevices(this.savedDevices);
		}
	}

	// Copies the enabled flag of each target channel from the source entry with the same channel id.
	public void copyChannelStates(
			ArrayList<OptionItem> target,
			ArrayList<OptionItem> source) {
		if ((target == null) || (source == null))
			return;
		// Target entries without a match keep their current flag; the first source entry with the
		// same id wins.
		for (int i = 0; i < target.size(); i++) {
			OptionItem cur = (OptionItem) target.get(i);
			for (int k = 0; k < source.size(); k++) {
				OptionItem saved = (OptionItem) source.get(k);
				if (!cur.channelId.sameAs(saved.channelId))
					continue;
				cur.enabled = saved.enabled;
				break;
			}
		}
	}

	/**
	 * Copies identity, alarm flags, channel lists and faceMatch. pushEnabled, pushTrigger,
	 * hasPushConfig and faceModels are not copied.
	 */
	public DeviceRecord cloneDevice(DeviceRecord src) {
		DeviceRecord copy = new DeviceRecord();
		copy.deviceName = src.deviceName;
		copy.deviceKey = src.deviceKey;
		copy.serialNumber = src.serialNumber;
		copy.ipAddress = src.ipAddress;
		copy.noDisk = src.noDisk;
		copy.diskRwError = src.diskRwError;
		copy.diskFull = src.diskFull;
		copy.illegalAccess = src.illegalAccess;
		copy.frontEndOffline = src.frontEndOffline;
		copy.videoLoss = src.videoLoss;
		copy.hddPullOut = src.hddPullOut;
		copy.motionChannels = cloneChannels(src.motionChannels);
		copy.sensorChannels = cloneChannels(src.sensorChannels);
		copy.oscChannels = cloneChannels(src.oscChannels);
		copy.avdChannels = cloneChannels(src.avdChannels);
		copy.tripwireChannels = cloneChannels(src.tripwireChannels);
		copy.peaChannels = cloneChannels(src.peaChannels);
		copy.vfdChannels = cloneChannels(src.vfdChannels);
		copy.faceMatch = src.faceMatch;
		return copy;
	}

	/**
	 * Always returns a new list, empty for null or empty input. The entries are new objects, so
	 * their enabled flags change independently of src; index is not copied.
	 */
	public ArrayList<OptionItem> cloneChannels(ArrayList<OptionItem> src) {
		ArrayList copies = new ArrayList();
		if ((src == null) || (src.size() == 0)) {
			return copies;
		}
		for (int i = 0; i < src.size(); i++) {
			OptionItem cur = (OptionItem) src.get(i);
			OptionItem copy = new OptionItem();
			copy.channelId = cur.channelId;
			copy.name = cur.name;
			copy.enabled = cur.enabled;
			copies.add(copy);
		}
		return copies;
	}

	// Only disabled push messages are listed; a null deviceSn builds the config for all devices.
	public static String buildPushConfigXml(ArrayList<DeviceRecord> devices,
			String deviceSn) {
		try {
			if (devices == null) {
				return "";
			}
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("<DevPushCfgs>");
			boolean all = deviceSn == null;
			for (int n = 0; n < devices.size(); n++) {
				DeviceRecord device = null;
				if (all) {
					device = (DeviceRecord) devices.get(n);
				} else {
					device = (DeviceRecord) devices.get(n);
					// The device is picked by deviceKey, but DevSN below is written from
					// serialNumber.
					if (!device.deviceKey.equals(deviceSn))
						continue;
				}
				sBuilder.append("<DevPushCfg>");
				// Dashes are removed from the serial number, e.g. "AB-12-CD" becomes "AB12CD".
				sBuilder.append("<DevSN>")
						.append(device.serialNumber.replaceAll("-", ""))
						.append("</DevSN>");
				sBuilder.append("<DevName>")
						.append(PlayerConstants.encodeName(device.deviceName))
						.append("</DevName>");
				sBuilder.append("<PushEnable>")
						.append(device.pushEnabled ? "Y" : "N")
						.append("</PushEnable>");
				// A pushTrigger of 0 gives "LP"; any other value gives "PB".
				sBuilder.append("<PushTrigger>")
						.append(device.pushTrigger == 0 ? "LP" : "PB")
						.append("</PushTrigger>");
				ArrayList<OptionItem> enums = null;
				OptionItem enumEntry = null;
				sBuilder.append("<DevPushMsgCfgs>");
				enums = device.motionChannels;
				for (int i = 0; i < enums.size(); i++) {
					enumEntry = (OptionItem) enums.get(i);
					// Enabled channels are left out; only channels switched off produce an entry,
					// always with PushEnable N.
					if (enumEntry.enabled) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("motion")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(enumEntry.channelId.toIdString())
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				enums = device.sensorChannels;
				for (int i = 0; i < enums.size(); i++) {
					enumEntry = (OptionItem) enums.get(i);
					if (enumEntry.enabled) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("sensor")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(enumEntry.channelId.toIdString())
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				enums = device.oscChannels;
				for (int i = 0; i < enums.size(); i++) {
					enumEntry = (OptionItem) enums.get(i);
					if (enumEntry.enabled) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("osc")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(enumEntry.channelId.toIdString())
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				enums = device.avdChannels;
				for (int i = 0; i < enums.size(); i++) {
					enumEntry = (OptionItem) enums.get(i);
					if (enumEntry.enabled) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("avd")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(enumEntry.channelId.toIdString())
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				enums = device.tripwireChannels;
				for (int i = 0; i < enums.size(); i++) {
					enumEntry = (OptionItem) enums.get(i);
					if (enumEntry.enabled) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("tripwire")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(enumEntry.channelId.toIdString())
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				enums = device.peaChannels;
				for (int i = 0; i < enums.size(); i++) {
					enumEntry = (OptionItem) enums.get(i);
					if (enumEntry.enabled) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("pea")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(enumEntry.channelId.toIdString())
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				enums = device.vfdChannels;
				for (int i = 0; i < enums.size(); i++) {
					enumEntry = (OptionItem) enums.get(i);
					if (enumEntry.enabled) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("vfd")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(enumEntry.channelId.toIdString())
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				// Device-wide messages have no channel, so they carry EMPTY_CHANNEL_ID. Each is
				// written only when its flag is false.
				if (!device.faceMatch) {
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("FaceMatch")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(EMPTY_CHANNEL_ID)
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				if (!device.diskRwError) {
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("diskRWError")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(EMPTY_CHANNEL_ID)
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				if (!device.diskFull) {
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("diskFull")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(EMPTY_CHANNEL_ID)
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				if (!device.illegalAccess) {
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("illegalAccess")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(EMPTY_CHANNEL_ID)
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				if (!device.noDisk) {
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("noDisk")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(EMPTY_CHANNEL_ID)
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				if (!device.frontEndOffline) {
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("frontEndOffline")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(EMPTY_CHANNEL_ID)
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				if (!device.videoLoss) {
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("videoLoss")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(EMPTY_CHANNEL_ID)
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				if (!device.hddPullOut) {
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("hddPullOut")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(EMPTY_CHANNEL_ID)
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				sBuilder.append("</DevPushMsgCfgs></DevPushCfg>");
				// With a deviceSn, only the first record whose key matches is written. If none
				// matches, the result is the empty wrapper "<DevPushCfgs></DevPushCfgs>".
				if (!all) {
					break;
				}
			}
			sBuilder.append("</DevPushCfgs>");
			return sBuilder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public void replaceDevices(ArrayList<DeviceRecord> saved,
			ArrayList<DeviceRecord> stored) {
		if ((saved == null) || (stored == null))
			return;
		for (int i = 0; i < saved.size(); i++) {
			DeviceRecord cur = (DeviceRecord) saved.get(i);
			for (int k = 0; k < stored.size(); k++) {
				if (!((DeviceRecord) stored.get(k)).deviceKey
						.equals(cur.deviceKey))
					continue;
				// The same record object is placed in stored, savedDevices and devices, so all
				// three share one instance afterwards. Records whose key is not already present
				// are not added anywhere.
				stored.set(k, cur);
				break;
			}
			for (int k = 0; k < this.savedDevices.size(); k++) {
				DeviceRecord saved_device = (DeviceRecord) this.savedDevices.get(k);
				if (!saved_device.deviceKey.equals(cur.deviceKey))
					continue;
				this.savedDevices.set(k, cur);
				break;
			}
			for (int k = 0; k < this.devices.size(); k++) {
				DeviceRecord device = (DeviceRecord) this.devices.get(k);
				if (!device.deviceKey.equals(cur.deviceKey))
					continue;
				this.devices.set(k, cur);
				break;
			}
		}
		// Only the stored list is written; savedDevices and devices change in memory only.
		ScreenMetrics.configStore.saveDevices(stored);
	}

	public synchronized void updateDevice(DeviceInfo info) {
		if (info == null) {
			return;
		}
		// With no live records, the whole list is rebuilt from the store instead, and info itself
		// is not applied.
		if (this.devices.size() == 0) {
			reloadDevices();
			return;
		}
		for (int j = 0; j < this.devices.size(); j++) {
			DeviceRecord device = (DeviceRecord) this.devices.get(j);
			// Only the first record with a matching key is updated. deviceName and ipAddress keep
			// their old values.
			if ((device == null) || (!device.deviceKey.equals(info.deviceKey))) {
				continue;
			}
			device.hasPushConfig = info.hasPushConfig;
			device.faceModels = info.faceModels;
			device.serialNumber = info.serialNumber;
			// pushStatus changes only when the device reports a push config; otherwise the
			// previous status stays.
			if (info.hasPushConfig) {
				device.pushStatus = (info.pushEnabledFlag ? DevicePush.PushStatus.enabledValue
						: DevicePush.PushStatus.disabledValue);
			}
			if (device.faceModels != null) {
				List<FaceEntry> faceEntries = device.faceModels.getMotionChannels();
				ArrayList<OptionItem> entries;
				OptionItem entry;
				List<FaceModels.Rules.Rule> groups;
				// A null list from faceModels leaves the existing channel list untouched. A
				// non-null one replaces it, so channels the device no longer reports are dropped
				// and new ones start enabled.
				if (faceEntries != null) {
					entries = new ArrayList<OptionItem>();
					for (int k = 0; k < faceEntries.size(); k++) {
						entry = new OptionItem();
						FaceEntry face = (FaceEntry) faceEntries.get(k);
						entry.channelId = face.channelId;
						entry.name = face.channelName;
						entry.index = k;
						entry.enabled = true;
						entries.add(entry);
					}
					copyChannelStates(entries, device.motionChannels);
					// The new entries take their enabled flags from the old list before clear();
					// clearing first would empty the source and reset every channel to enabled.
					device.motionChannels.clear();
					device.motionChannels.addAll(entries);
				}
				faceEntries = device.faceModels.getSensorChannels();
				if (faceEntries != null) {
					entries = new ArrayList<OptionItem>();
					for (int k = 0; k < faceEntries.size(); k++) {
						entry = new OptionItem();
						FaceEntry face = (FaceEntry) faceEntries.get(k);
						entry.channelId = face.channelId;
						entry.name = face.channelName;
						entry.index = k;
						entry.enabled = true;
						entries.add(entry);
					}
					copyChannelStates(entries, device.sensorChannels);
					device.sensorChannels.clear();
					device.sensorChannels.addAll(entries);
				}
				groups = device.faceModels.getOscRules();
				FaceModels.Rules.Rule rule;
				if (groups != null) {
					entries = new ArrayList<OptionItem>();
					for (int k = 0; k < groups.size(); k++) {
						entry = new OptionItem();
						rule = (FaceModels.Rules.Rule) groups.get(k);
						entry.channelId = rule.channelId;
						entry.name = rule.channelName;
						entry.index = k;
						entry.enabled = true;
						entries.add(entry);
					}
					copyChannelStates(entries, device.oscChannels);
					device.oscChannels.clear();
					device.oscChannels.addAll(entries);
				}
				groups = device.faceModels.getAvdRules();
				if (groups != null) {
					entries = new ArrayList<OptionItem>();
					for (int k = 0; k < groups.size(); k++) {
						entry = new OptionItem();
						rule = (FaceModels.Rules.Rule) groups.get(k);
						entry.channelId = rule.channelId;
						entry.name = rule.channelName;
						entry.index = k;
						entry.enabled = true;
						entries.add(entry);
					}
					copyChannelStates(entries, device.avdChannels);
					device.avdChannels.clear();
					device.avdChannels.addAll(entries);
				}
				groups = device.faceModels.getTripwireRules();
				if (groups != null) {
					entries = new ArrayList<OptionItem>();
					for (int k = 0; k < groups.size(); k++) {
						entry = new OptionItem();
						rule = (FaceModels.Rules.Rule) groups.get(k);
						entry.channelId = rule.channelId;
						entry.name = rule.channelName;
						entry.index = k;
						entry.enabled = true;
						entries.add(entry);
					}
					copyChannelStates(entries, device.tripwireChannels);
					device.tripwireChannels.clear();
					device.tripwireChannels.addAll(entries);
				}
				groups = device.faceModels.getPeaRules();
				if (groups != null) {
					entries = new ArrayList<OptionItem>();
					for (int k = 0; k < groups.size(); k++) {
						entry = new OptionItem();
						rule = (FaceModels.Rules.Rule) groups.get(k);
						entry.channelId = rule.channelId;
						entry.name = rule.channelName;
						entry.index = k;
						entry.enabled = true;
						entries.add(entry);
					}
					copyChannelStates(entries, device.peaChannels);
					device.peaChannels.clear();
					device.peaChannels.addAll(entries);
				}
				groups = device.faceModels.getVfdRules();
				if (groups != null) {
					entries = new ArrayList<OptionItem>();
					for (int k = 0; k < groups.size(); k++) {
						entry = new OptionItem();
						rule = (FaceModels.Rules.Rule) groups.get(k);
						entry.channelId = rule.channelId;
						entry.name = rule.channelName;
						entry.index = k;
						entry.enabled = true;
						entries.add(entry);
					}
					copyChannelStates(entries, device.vfdChannels);
					device.vfdChannels.clear();
					device.vfdChannels.addAll(entries);
				}
			}
			this.devices.set(j, device);

			break;
		}
	}

	public void removeDevice(DeviceInfo info) {
		// When savedDevices is empty, the method returns before devices is touched, so a live
		// record with that key stays.
		if ((this.savedDevices == null) || (this.savedDevices.size() == 0)
				|| (info == null)) {
			return;
		}
		for (int k = 0; k < this.savedDevices.size(); k++) {
			DeviceRecord device = (DeviceRecord) this.savedDevices.get(k);
			if ((device == null) || (!device.deviceKey.equals(info.deviceKey))) {
				continue;
			}
			// Removing by index is followed by break, so the shifted indexes are never read. Only
			// the first match is removed.
			this.savedDevices.remove(k);
			break;
		}
		if (this.devices != null) {
			for (int j = 0; j < this.devices.size(); j++) {
				DeviceRecord device = (DeviceRecord) this.devices.get(j);
				if ((device == null) || (!device.deviceKey.equals(info.deviceKey))) {
					continue;
				}
				this.devices.remove(j);
				break;
			}
		}
		ScreenMetrics.configStore.saveDevices(this.devices);
	}

	public void addMissingDevices() {
		boolean found = false;
		ArrayList<DeviceInfo> deviceInfos = ScreenMetrics.configStore
				.loadDeviceInfos();
		if (deviceInfos == null)
			return;
		Iterator<DeviceInfo> iter = deviceInfos.iterator();
		DeviceInfo info;
		while (iter.hasNext()) {
			info = iter.next();
			if (info == null) {
				continue;
			}
			// Only infos flagged needsAdd and not already present by deviceKey become new records.
			if (!info.needsAdd)
				continue;
			found = false;
			for (int j = 0; j < this.devices.size(); j++) {
				DeviceRecord device = (DeviceRecord) this.devices.get(j);
				if ((device == null) || (!device.deviceKey.equals(info.deviceKey))) {
					continue;
				}
				found = true;
				break;
			}
			if (!found) {
				DeviceRecord deviceRecord = new DeviceRecord();
				deviceRecord.deviceName = info.deviceName;
				deviceRecord.deviceKey = info.deviceKey;
				deviceRecord.serialNumber = info.serialNumber;
				deviceRecord.ipAddress = info.ipAddress;
				deviceRecord.hasPushConfig = info.hasPushConfig;
				if (info.faceModels != null) {
					deviceRecord.faceModels = info.faceModels;
					List<FaceEntry> groups = deviceRecord.faceModels.getMotionChannels();
					if (groups != null) {
						for (int k = 0; k < groups.size(); k++) {
							OptionItem motionEntry = new OptionItem();
							FaceEntry faceg = (FaceEntry) groups.get(k);
							motionEntry.channelId = faceg.channelId;
							motionEntry.name = faceg.channelName;
							motionEntry.index = k;
							motionEntry.enabled = true;
							deviceRecord.motionChannels.add(motionEntry);
						}
					}
					groups = deviceRecord.faceModels.getSensorChannels();
					if (groups != null) {
						deviceRecord.sensorChannels.clear();
						for (int k = 0; k < groups.size(); k++) {
							OptionItem motionEntry = new OptionItem();
							FaceEntry faceg = (FaceEntry) groups.get(k);
							motionEntry.channelId = faceg.channelId;
							motionEntry.name = faceg.channelName;
							motionEntry.index = k;
							motionEntry.enabled = true;
							deviceRecord.sensorChannels.add(motionEntry);
						}
					}
					List<FaceModels.Rules.Rule> groupRules = deviceRecord.faceModels
							.getOscRules();
					if (groupRules != null) {
						deviceRecord.oscChannels.clear();
						int k = 0;
						for (FaceModels.Rules.Rule rule : groupRules) {
							OptionItem ruleEntry = new OptionItem();
							ruleEntry.channelId = rule.channelId;
							ruleEntry.name = rule.channelName;
							ruleEntry.index = k;
							ruleEntry.enabled = true;
							deviceRecord.oscChannels.add(ruleEntry);
							k++;
						}
					}
					groupRules = deviceRecord.faceModels.getAvdRules();
					if (groupRules != null) {
						deviceRecord.avdChannels.clear();
						int k = 0;
						for (FaceModels.Rules.Rule rule : groupRules) {
							OptionItem ruleEntry = new OptionItem();
							ruleEntry.channelId = rule.channelId;
							ruleEntry.name = rule.channelName;
							ruleEntry.index = k;
							ruleEntry.enabled = true;
							deviceRecord.avdChannels.add(ruleEntry);
							k++;
						}
					}
					groupRules = deviceRecord.faceModels.getTripwireRules();
					if (groupRules != null) {
						deviceRecord.tripwireChannels.clear();
						int k = 0;
						for (FaceModels.Rules.Rule rule : groupRules) {
							OptionItem ruleEntry = new OptionItem();
							ruleEntry.channelId = rule.channelId;
							ruleEntry.name = rule.channelName;
							ruleEntry.index = k;
							ruleEntry.enabled = true;
							deviceRecord.tripwireChannels.add(ruleEntry);
							k++;
						}
					}
					groupRules = deviceRecord.faceModels.getPeaRules();
					if (groupRules != null) {
						deviceRecord.peaChannels.clear();
						int k = 0;
						for (FaceModels.Rules.Rule rule : groupRules) {
							OptionItem ruleEntry = new OptionItem();
							ruleEntry.channelId = rule.channelId;
							ruleEntry.name = rule.channelName;
							ruleEntry.index = k;
							ruleEntry.enabled = true;
							deviceRecord.peaChannels.add(ruleEntry);
							k++;
						}
					}
					groupRules = deviceRecord.faceModels.getVfdRules();
					if (groupRules != null) {
						deviceRecord.vfdChannels.clear();
						int k = 0;
						for (FaceModels.Rules.Rule rule : groupRules) {
							OptionItem ruleEntry = new OptionItem();
							ruleEntry.channelId = rule.channelId;
							ruleEntry.name = rule.channelName;
							ruleEntry.index = k;
							ruleEntry.enabled = true;
							deviceRecord.vfdChannels.add(ruleEntry);
							k++;
						}
					}
				}
				this.devices.add(deviceRecord);
				// One record object goes into both lists, so later edits to it change the saved
				// entry too. The store is written once per added device.
				this.savedDevices.add(deviceRecord);
				ScreenMetrics.configStore.saveDevices(this.savedDevices);
			}
		}
		// Sorting runs even when nothing was added.
		sortDevices(this.devices);
	}

	// Reorders the list in place by device name, ignoring case.
	public synchronized void sortDevices(final ArrayList<DeviceRecord> devices) {
		if ((devices == null) || (devices.size() <= 1))
			return;
		int count = devices.size();

		String[] names = new String[count];
		List deviceList = null;
		for (int i = 0; i < count; i++) {
			DeviceRecord item = (DeviceRecord) devices.get(i);
			if (item == null)
				continue;
			names[i] = item.deviceName;
		}
		Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
		deviceList = new ArrayList();
		deviceList.addAll(devices);
		// deviceList is a copy taken before any set(), so every original record can still be found
		// while slots in devices are overwritten. Example: names "beta", "Alpha", "gamma" put the
		// records in the order Alpha, beta, gamma.
		for (int k = 0; k < names.length; k++) {
			for (int j = 0; j < deviceList.size(); j++) {
				DeviceRecord device = (DeviceRecord) deviceList.get(j);
				if ((device == null) || (device.deviceName == null)
						|| (!device.deviceName.equals(names[k])))
					continue;
				devices.set(k, device);
			}
		}
	}
}
