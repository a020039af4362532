/*
 * Keeps two in-memory lists of per-device push settings: devices, built from the live device list
 * of ScreenMetrics.deviceManager, and savedDevices, the records returned by getRecords(true) and
 * written back through saveRecords. Records in the two lists are matched by their address string.
 * The constructor builds the live list and then merges the saved user choices into it, adding
 * unsaved devices to the saved list. Later calls refresh one device's channels, add flagged
 * devices, replace or remove records, and persist. buildPushConfigXml turns records into an XML
 * document that lists each device's disabled push messages.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DevPushConfigManager implements ConfigStore {

	/**
	 * Live records. Once created, this list is cleared and refilled in place by reloadDevices, so
	 * a reference returned by getDevices keeps seeing later refreshes.
	 */
	public ArrayList<DeviceRecord> devices = null;
	/**
	 * Persisted records. reloadDevices assigns this field anew on every call, unlike devices.
	 */
	public ArrayList<DeviceRecord> savedDevices = null;

	/**
	 * Channel id written for the device-wide message types in buildPushConfigXml, which have no
	 * channel of their own.
	 */
	private static String EMPTY_CHANNEL_ID = "00000000000000000000000000000000";

	/**
	 * Call order matters here. mergeWithSaved returns at once if either list is null, and
	 * reloadDevices leaves both lists non-null.
	 */
	public DevPushConfigManager(Context context) {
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
	 * Reads straight from the device manager and leaves both fields unchanged.
	 */
	public ArrayList<DeviceRecord> fetchStoredDevices() {
		return ScreenMetrics.deviceManager.getRecords(true);
	}

	/**
	 * Reloads the saved records and rebuilds devices from deviceManager.getDevices(). Each
	 * DeviceInfo becomes a record whose name comes from deviceSn and whose address also serves as
	 * serialNumber. When faceModels is present, each of its seven channel or rule lists becomes
	 * OptionItems that all start checked. The method returns the devices field itself.
	 */
	public ArrayList<DeviceRecord> reloadDevices() {
		Logger.log("InitDeviceData---->");

		this.savedDevices = ScreenMetrics.deviceManager.getRecords(true);
		if (this.savedDevices == null) {
			// A null result becomes an empty list, so mergeWithSaved and later add and set calls
			// can run.
			this.savedDevices = new ArrayList();
		}
		ArrayList<DeviceInfo> deviceInfos = ScreenMetrics.deviceManager
				.getDevices();
		if (this.devices == null) {
			this.devices = new ArrayList<DeviceRecord>();
		} else {
			this.devices.clear();
		}
		// When there are no live devices, devices ends up empty rather than null.
		if ((deviceInfos != null) && (deviceInfos.size() != 0)) {

			for (int i = 0; i < deviceInfos.size(); i++) {
				DeviceInfo dev = deviceInfos.get(i);
				DeviceRecord devRcd = new DeviceRecord();
				devRcd.deviceName = dev.deviceSn;
				devRcd.address = dev.address;
				devRcd.serialNumber = dev.address;
				devRcd.hasPushConfig = dev.hasPushConfig;
				if (dev.faceModels != null) {
					devRcd.faceModels = dev.faceModels;
					// Each channel becomes an entry that starts checked, meaning push is on. Its
					// key is the channelId, which copyChannelStates and the XML rely on. Its id is
					// the position k, so the third channel gets id 2.
					List<FaceEntry> motionGroups = devRcd.faceModels.getMotionChannels();
					FaceEntry faceg;
					if (motionGroups != null) {
						for (int k = 0; k < motionGroups.size(); k++) {
							OptionItem motionEntry = new OptionItem();
							faceg = (FaceEntry) motionGroups.get(k);
							motionEntry.key = faceg.channelId;
							motionEntry.text = faceg.channelName;
							motionEntry.id = k;
							motionEntry.checked = true;
							devRcd.motionAlarms.add(motionEntry);
						}
					}
					motionGroups = devRcd.faceModels.getSensorChannels();
					if (motionGroups != null) {
						devRcd.sensorAlarms.clear();
						for (int k = 0; k < motionGroups.size(); k++) {
							OptionItem motionEntry = new OptionItem();
							faceg = (FaceEntry) motionGroups.get(k);
							motionEntry.key = faceg.channelId;
							motionEntry.text = faceg.channelName;
							motionEntry.id = k;
							motionEntry.checked = true;
							devRcd.sensorAlarms.add(motionEntry);
						}
					}
					// Rule lists for the analytic alarm types map the same way, taking channelId
					// and channelName from each rule.
					List<FaceModels.Rules.Rule> groupRules = devRcd.faceModels.getOscRules();
					FaceModels.Rules.Rule rule;
					if (groupRules != null) {
						devRcd.oscAlarms.clear();
						for (int j = 0; j < groupRules.size(); j++) {
							OptionItem ruleEntry = new OptionItem();
							rule = (FaceModels.Rules.Rule) groupRules.get(j);
							ruleEntry.key = rule.channelId;
							ruleEntry.text = rule.channelName;
							ruleEntry.id = j;
							ruleEntry.checked = true;
							devRcd.oscAlarms.add(ruleEntry);
						}
					}
					groupRules = devRcd.faceModels.getAvdRules();
					if (groupRules != null) {
						devRcd.avdAlarms.clear();
						for (int j = 0; j < groupRules.size(); j++) {
							OptionItem ruleEntry = new OptionItem();
							rule = (FaceModels.Rules.Rule) groupRules.get(j);
							ruleEntry.key = rule.channelId;
							ruleEntry.text = rule.channelName;
							ruleEntry.id = j;
							ruleEntry.checked = true;
							devRcd.avdAlarms.add(ruleEntry);
						}
					}
					groupRules = devRcd.faceModels.getTripwireRules();
					if (groupRules != null) {
						devRcd.tripwireAlarms.clear();
						for (int j = 0; j < groupRules.size(); j++) {
							OptionItem ruleEntry = new OptionItem();
							rule = (FaceModels.Rules.Rule) groupRules.get(j);
							ruleEntry.key = rule.channelId;
							ruleEntry.text = rule.channelName;
							ruleEntry.id = j;
							ruleEntry.checked = true;
							devRcd.tripwireAlarms.add(ruleEntry);
						}
					}
					groupRules = devRcd.faceModels.getPeaRules();
					if (groupRules != null) {
						devRcd.peaAlarms.clear();
						for (int j = 0; j < groupRules.size(); j++) {
							OptionItem ruleEntry = new OptionItem();
							rule = (FaceModels.Rules.Rule) groupRules.get(j);
							ruleEntry.key = rule.channelId;
							ruleEntry.text = rule.channelName;
							ruleEntry.id = j;
							ruleEntry.checked = true;
							devRcd.peaAlarms.add(ruleEntry);
						}
					}
					groupRules = devRcd.faceModels.getVfdRules();
					if (groupRules != null) {
						devRcd.faceAlarms.clear();
						for (int j = 0; j < groupRules.size(); j++) {
							OptionItem ruleEntry = new OptionItem();
							rule = (FaceModels.Rules.Rule) groupRules.get(j);
							ruleEntry.key = rule.channelId;
							ruleEntry.text = rule.channelName;
							ruleEntry.id = j;
							ruleEntry.checked = true;
							devRcd.faceAlarms.add(ruleEntry);
						}
					}
				}
				this.devices.add(devRcd);
			}
		}
		return this.devices;
	}

	/**
	 * For each live record, the first saved record with an equal address supplies the push switch,
	 * the trigger, the seven device-wide flags and faceMatch. It also restores per-channel
	 * choices. Live devices with no saved match are cloned into savedDevices, and the saved list
	 * is written once at the end.
	 */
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
				if (!saved.address.equals(rec.address)) {
					continue;
				}
				// Saved values always override the live record here, because the live record was
				// freshly built and only holds defaults.
				rec.pushEnabled = saved.pushEnabled;
				rec.pushTrigger = saved.pushTrigger;
				rec.noDisk = saved.noDisk;
				rec.diskRwError = saved.diskRwError;
				rec.diskFull = saved.diskFull;
				rec.illegalAccess = saved.illegalAccess;
				rec.frontEndOffline = saved.frontEndOffline;
				rec.videoLoss = saved.videoLoss;
				rec.hddPullOut = saved.hddPullOut;
				// An empty live list (no such channels reported, or no faceModels) takes the saved
				// entries so earlier choices still show. addAll shares those OptionItem objects,
				// so toggling checked on them also changes the saved record.
				if (rec.motionAlarms.size() == 0) {
					rec.motionAlarms.addAll(saved.motionAlarms);
				}
				if (rec.sensorAlarms.size() == 0) {
					rec.sensorAlarms.addAll(saved.sensorAlarms);
				}
				if (rec.oscAlarms.size() == 0) {
					rec.oscAlarms.addAll(saved.oscAlarms);
				}
				if (rec.avdAlarms.size() == 0) {
					rec.avdAlarms.addAll(saved.avdAlarms);
				}
				if (rec.tripwireAlarms.size() == 0) {
					rec.tripwireAlarms.addAll(saved.tripwireAlarms);
				}
				if (rec.peaAlarms.size() == 0) {
					rec.peaAlarms.addAll(saved.peaAlarms);
				}
				if (rec.faceAlarms.size() == 0) {
					rec.faceAlarms.addAll(saved.faceAlarms);
				}
				// Lists built from the device keep the device's channel set but take each checked
				// flag from the saved entry with the same key. Example: live keys A, B, C with
				// saved A off and B on give A off, B on, and C on by default.
				copyChannelStates(rec.motionAlarms, saved.motionAlarms);
				copyChannelStates(rec.sensorAlarms, saved.sensorAlarms);
				copyChannelStates(rec.oscAlarms, saved.oscAlarms);
				copyChannelStates(rec.avdAlarms, saved.avdAlarms);
				copyChannelStates(rec.tripwireAlarms, saved.tripwireAlarms);
				copyChannelStates(rec.peaAlarms, saved.peaAlarms);
				copyChannelStates(rec.faceAlarms, saved.faceAlarms);
				rec.faceMatch = saved.faceMatch;
				this.devices.set(i, rec);
				found = true;
				break;
			}
			if (!found) {
				// Stored as a copy with new channel entries, so later toggles on the live record
				// do not reach the saved list.
				this.savedDevices.add(cloneDevice(rec));
				needSave = true;
			}
		}
		// The list is written only when a new device was appended, so loading with every device
		// already known writes nothing.
		if (needSave) {
			ScreenMetrics.deviceManager.saveRecords(this.savedDevices);
		}
	}

	// Copies the enabled flag of each target channel from the source entry with the same channel id.
	public void copyChannelStates(
			ArrayList<OptionItem> target,
			ArrayList<OptionItem> source) {
		// Null lists make this a no-op. Only the first source entry with an equal key counts, and
		// a target with no match keeps its own flag. Every target entry is compared against every
		// source entry.
		if ((target == null) || (source == null))
			return;
		for (int i = 0; i < target.size(); i++) {
			OptionItem cur = (OptionItem) target.get(i);
			for (int k = 0; k < source.size(); k++) {
				OptionItem saved = (OptionItem) source.get(k);
				if (!cur.key.equals(saved.key))
					continue;
				cur.checked = saved.checked;
				break;
			}
		}
	}

	/**
	 * Each channel list gets new OptionItem objects, so changing flags on the copy leaves src
	 * untouched. Fields not assigned here, such as pushEnabled, pushTrigger, hasPushConfig,
	 * faceModels and status, keep whatever a new DeviceRecord holds.
	 */
	public DeviceRecord cloneDevice(DeviceRecord src) {
		DeviceRecord copy = new DeviceRecord();
		copy.deviceName = src.deviceName;
		copy.address = src.address;
		copy.serialNumber = src.serialNumber;
		copy.noDisk = src.noDisk;
		copy.diskRwError = src.diskRwError;
		copy.diskFull = src.diskFull;
		copy.illegalAccess = src.illegalAccess;
		copy.frontEndOffline = src.frontEndOffline;
		copy.videoLoss = src.videoLoss;
		copy.hddPullOut = src.hddPullOut;
		copy.motionAlarms = cloneChannels(src.motionAlarms);
		copy.sensorAlarms = cloneChannels(src.sensorAlarms);
		copy.oscAlarms = cloneChannels(src.oscAlarms);
		copy.avdAlarms = cloneChannels(src.avdAlarms);
		copy.tripwireAlarms = cloneChannels(src.tripwireAlarms);
		copy.peaAlarms = cloneChannels(src.peaAlarms);
		copy.faceAlarms = cloneChannels(src.faceAlarms);
		copy.faceMatch = src.faceMatch;
		return copy;
	}

	/**
	 * The result is never null: a null or empty input gives a new empty list, so callers can call
	 * size() on it. Only key, text and checked are copied, so id keeps the OptionItem default.
	 */
	public ArrayList<OptionItem> cloneChannels(ArrayList<OptionItem> src) {
		ArrayList copies = new ArrayList();
		if ((src == null) || (src.size() == 0)) {
			return copies;
		}
		for (int i = 0; i < src.size(); i++) {
			OptionItem cur = (OptionItem) src.get(i);
			OptionItem copy = new OptionItem();
			copy.key = cur.key;
			copy.text = cur.text;
			copy.checked = cur.checked;
			copies.add(copy);
		}
		return copies;
	}

	// Only disabled push messages are listed; a null deviceSn builds the config for all devices.
	public static String buildPushConfigXml(ArrayList<DeviceRecord> devices,
			String deviceSn) {
		// The output is a DevPushCfgs root with one DevPushCfg per selected device, holding DevSN,
		// DevName, PushEnable Y or N, PushTrigger and a DevPushMsgCfgs list. A null list, or any
		// exception, which is printed, gives "".
		try {
			if (devices == null) {
				return "";
			}
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("<DevPushCfgs>");
			// With a deviceSn, records are compared by address, not serialNumber. If nothing
			// matches, the result is just the empty root element pair.
			boolean all = deviceSn == null;
			for (int n = 0; n < devices.size(); n++) {
				DeviceRecord device = null;
				if (all) {
					device = (DeviceRecord) devices.get(n);
				} else {
					device = (DeviceRecord) devices.get(n);
					if (!device.address.equals(deviceSn))
						continue;
				}
				sBuilder.append("<DevPushCfg>");
				// Hyphens are stripped from the serial number, so "AB-12-CD" is sent as "AB12CD".
				sBuilder.append("<DevSN>")
						.append(device.serialNumber.replaceAll("-", ""))
						.append("</DevSN>");
				// The name is passed through PlayerConstants.encodeName before it is embedded
				// between the tags.
				sBuilder.append("<DevName>")
						.append(PlayerConstants.encodeName(device.deviceName))
						.append("</DevName>");
				sBuilder.append("<PushEnable>")
						.append(device.pushEnabled ? "Y" : "N")
						.append("</PushEnable>");
				// A pushTrigger of 0 is sent as "LP", and any other value, such as 1 or -1, as
				// "PB".
				sBuilder.append("<PushTrigger>")
						.append(device.pushTrigger == 0 ? "LP" : "PB")
						.append("</PushTrigger>");
				ArrayList<OptionItem> enums = null;
				OptionItem enumEntry = null;
				sBuilder.append("<DevPushMsgCfgs>");
				enums = device.motionAlarms;
				// Checked channels are skipped. Each unchecked one emits a message config with its
				// key as ChannelID and PushEnable N. Example: motion keys A (checked) and B
				// (unchecked) produce a single entry, for B.
				for (int i = 0; i < enums.size(); i++) {
					enumEntry = (OptionItem) enums.get(i);
					if (enumEntry.checked) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("motion")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(enumEntry.key)
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				// Sensor, osc, avd, tripwire and pea lists below follow the same pattern, each
				// tagged with its own PushMsgType string.
				enums = device.sensorAlarms;
				for (int i = 0; i < enums.size(); i++) {
					enumEntry = (OptionItem) enums.get(i);
					if (enumEntry.checked) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("sensor")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(enumEntry.key)
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				enums = device.oscAlarms;
				for (int i = 0; i < enums.size(); i++) {
					enumEntry = (OptionItem) enums.get(i);
					if (enumEntry.checked) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("osc")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(enumEntry.key)
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				enums = device.avdAlarms;
				for (int i = 0; i < enums.size(); i++) {
					enumEntry = (OptionItem) enums.get(i);
					if (enumEntry.checked) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("avd")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(enumEntry.key)
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				enums = device.tripwireAlarms;
				for (int i = 0; i < enums.size(); i++) {
					enumEntry = (OptionItem) enums.get(i);
					if (enumEntry.checked) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("tripwire")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(enumEntry.key)
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				enums = device.peaAlarms;
				for (int i = 0; i < enums.size(); i++) {
					enumEntry = (OptionItem) enums.get(i);
					if (enumEntry.checked) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("pea")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(enumEntry.key)
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				// The faceAlarms list is sent under the message type "vfd".
				enums = device.faceAlarms;
				for (int i = 0; i < enums.size(); i++) {
					enumEntry = (OptionItem) enums.get(i);
					if (enumEntry.checked) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>").append("vfd")
							.append("</PushMsgType>");
					sBuilder.append("<ChannelID>").append(enumEntry.key)
							.append("</ChannelID>");
					sBuilder.append("<PushEnable>N</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				// Device-wide switches use the same inversion: a false flag emits a disabled entry
				// under the constant channel id, and a true flag emits nothing. faceMatch is sent
				// as "FaceMatch".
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
				// Closes the message list and the device element together.
				sBuilder.append("</DevPushMsgCfgs></DevPushCfg>");
				// In single-device mode the loop ends after the first record whose address
				// matches.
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

	/**
	 * For each record in saved, the first entry with the same address is replaced by that very
	 * object in stored, in savedDevices and in devices. Afterwards all three lists share one
	 * instance. Records with no match are not added to any list, and null arguments return without
	 * saving.
	 */
	public void replaceDevices(ArrayList<DeviceRecord> saved,
			ArrayList<DeviceRecord> stored) {
		if ((saved == null) || (stored == null))
			return;
		for (int i = 0; i < saved.size(); i++) {
			DeviceRecord cur = (DeviceRecord) saved.get(i);
			for (int k = 0; k < stored.size(); k++) {
				if (!((DeviceRecord) stored.get(k)).address
						.equals(cur.address))
					continue;
				stored.set(k, cur);
				break;
			}
			for (int k = 0; k < this.savedDevices.size(); k++) {
				DeviceRecord saved_device = (DeviceRecord) this.savedDevices.get(k);
				if (!saved_device.address.equals(cur.address))
					continue;
				this.savedDevices.set(k, cur);
				break;
			}
			for (int k = 0; k < this.devices.size(); k++) {
				DeviceRecord device = (DeviceRecord) this.devices.get(k);
				if (!device.address.equals(cur.address))
					continue;
				this.devices.set(k, cur);
				break;
			}
		}
		// This persists the stored argument, not the savedDevices field, even though that field
		// was also changed above.
		ScreenMetrics.deviceManager.saveRecords(stored);
	}

	/**
	 * Refreshes the first live record whose address equals info.address. An unknown address
	 * changes nothing. Each channel or rule list that faceModels reports is rebuilt, and lists it
	 * reports as null keep their old entries.
	 */
	public synchronized void updateDevice(DeviceInfo info) {
		if (info == null) {
			return;
		}
		// With no live records, a full reload from the device manager replaces the single update.
		// This path ignores info and merges no saved choices.
		if (this.devices.size() == 0) {
			reloadDevices();
			return;
		}
		for (int j = 0; j < this.devices.size(); j++) {
			DeviceRecord device = (DeviceRecord) this.devices.get(j);
			if ((device == null) || (!device.address.equals(info.address))) {
				continue;
			}
			device.hasPushConfig = info.hasPushConfig;
			device.faceModels = info.faceModels;
			// serialNumber is reset to the address, matching how records are built in
			// reloadDevices.
			device.serialNumber = info.address;
			// status changes only when the device reports a push config; otherwise the previous
			// status stays.
			if (info.hasPushConfig) {
				device.status = (info.pushEnabledFlag ? ConfigBits.PushStatus.OPEN
						: ConfigBits.PushStatus.CLOSED);
			}
			if (device.faceModels != null) {
				List<FaceEntry> faceEntries = device.faceModels.getMotionChannels();
				ArrayList<OptionItem> entries;
				OptionItem entry;
				List<FaceModels.Rules.Rule> groups;
				if (faceEntries != null) {
					entries = new ArrayList<OptionItem>();
					for (int k = 0; k < faceEntries.size(); k++) {
						entry = new OptionItem();
						FaceEntry face = (FaceEntry) faceEntries.get(k);
						entry.key = face.channelId;
						entry.text = face.channelName;
						entry.id = k;
						entry.checked = true;
						entries.add(entry);
					}
					// Flags must be copied from the old entries before the list is cleared.
					// Example: old A off, new channels A and B give A off and B on. Clearing and
					// refilling keeps the same list object, so references to it stay valid.
					copyChannelStates(entries, device.motionAlarms);
					device.motionAlarms.clear();
					device.motionAlarms.addAll(entries);
				}
				faceEntries = device.faceModels.getSensorChannels();
				if (faceEntries != null) {
					entries = new ArrayList<OptionItem>();
					for (int k = 0; k < faceEntries.size(); k++) {
						entry = new OptionItem();
						FaceEntry face = (FaceEntry) faceEntries.get(k);
						entry.key = face.channelId;
						entry.text = face.channelName;
						entry.id = k;
						entry.checked = true;
						entries.add(entry);
					}
					copyChannelStates(entries, device.sensorAlarms);
					device.sensorAlarms.clear();
					device.sensorAlarms.addAll(entries);
				}
				// Rule lists are rebuilt the same way, from each rule's channelId and channelName.
				groups = device.faceModels.getOscRules();
				FaceModels.Rules.Rule rule;
				if (groups != null) {
					entries = new ArrayList<OptionItem>();
					for (int k = 0; k < groups.size(); k++) {
						entry = new OptionItem();
						rule = (FaceModels.Rules.Rule) groups.get(k);
						entry.key = rule.channelId;
						entry.text = rule.channelName;
						entry.id = k;
						entry.checked = true;
						entries.add(entry);
					}
					copyChannelStates(entries, device.oscAlarms);
					device.oscAlarms.clear();
					device.oscAlarms.addAll(entries);
				}
				groups = device.faceModels.getAvdRules();
				if (groups != null) {
					entries = new ArrayList<OptionItem>();
					for (int k = 0; k < groups.size(); k++) {
						entry = new OptionItem();
						rule = (FaceModels.Rules.Rule) groups.get(k);
						entry.key = rule.channelId;
						entry.text = rule.channelName;
						entry.id = k;
						entry.checked = true;
						entries.add(entry);
					}
					copyChannelStates(entries, device.avdAlarms);
					device.avdAlarms.clear();
					device.avdAlarms.addAll(entries);
				}
				groups = device.faceModels.getTripwireRules();
				if (groups != null) {
					entries = new ArrayList<OptionItem>();
					for (int k = 0; k < groups.size(); k++) {
						entry = new OptionItem();
						rule = (FaceModels.Rules.Rule) groups.get(k);
						entry.key = rule.channelId;
						entry.text = rule.channelName;
						entry.id = k;
						entry.checked = true;
						entries.add(entry);
					}
					copyChannelStates(entries, device.tripwireAlarms);
					device.tripwireAlarms.clear();
					device.tripwireAlarms.addAll(entries);
				}
				groups = device.faceModels.getPeaRules();
				if (groups != null) {
					entries = new ArrayList<OptionItem>();
					for (int k = 0; k < groups.size(); k++) {
						entry = new OptionItem();
						rule = (FaceModels.Rules.Rule) groups.get(k);
						entry.key = rule.channelId;
						entry.text = rule.channelName;
						entry.id = k;
						entry.checked = true;
						entries.add(entry);
					}
					copyChannelStates(entries, device.peaAlarms);
					device.peaAlarms.clear();
					device.peaAlarms.addAll(entries);
				}
				groups = device.faceModels.getVfdRules();
				if (groups != null) {
					entries = new ArrayList<OptionItem>();
					for (int k = 0; k < groups.size(); k++) {
						entry = new OptionItem();
						rule = (FaceModels.Rules.Rule) groups.get(k);
						entry.key = rule.channelId;
						entry.text = rule.channelName;
						entry.id = k;
						entry.checked = true;
						entries.add(entry);
					}
					copyChannelStates(entries, device.faceAlarms);
					device.faceAlarms.clear();
					device.faceAlarms.addAll(entries);
				}
			}
			// The record was changed in place, so this set stores the object the slot already
			// holds.
			this.devices.set(j, device);

			break;
		}
	}

	/**
	 * Removes the first record with info's address from savedDevices, then from devices, and then
	 * writes savedDevices. If savedDevices is null or empty, or info is null, the method returns
	 * without writing. If no record matches, the unchanged list is still written.
	 */
	public void removeDevice(DeviceInfo info) {
		if ((this.savedDevices == null) || (this.savedDevices.size() == 0)
				|| (info == null)) {
			return;
		}
		for (int k = 0; k < this.savedDevices.size(); k++) {
			DeviceRecord device = (DeviceRecord) this.savedDevices.get(k);
			if ((device == null) || (!device.address.equals(info.address))) {
				continue;
			}
			this.savedDevices.remove(k);
			break;
		}
		// devices is checked for null here because the guard above only covers savedDevices.
		if (this.devices != null) {
			for (int j = 0; j < this.devices.size(); j++) {
				DeviceRecord device = (DeviceRecord) this.devices.get(j);
				if ((device == null) || (!device.address.equals(info.address))) {
					continue;
				}
				this.devices.remove(j);
				break;
			}
		}
		ScreenMetrics.deviceManager.saveRecords(this.savedDevices);
	}

	/**
	 * Scans the manager's current device list for infos whose needsAdd flag is set and that have
	 * no live record with the same address. For each one it builds a record the same way
	 * reloadDevices does. The devices list is sorted at the end, even when nothing was added.
	 */
	public void addMissingDevices() {
		boolean found = false;
		ArrayList<DeviceInfo> deviceInfos = ScreenMetrics.deviceManager
				.getDevices();
		if (deviceInfos == null)
			return;
		Iterator<DeviceInfo> iter = deviceInfos.iterator();
		DeviceInfo info;
		while (iter.hasNext()) {
			info = iter.next();
			if (info == null) {
				continue;
			}
			// Infos without needsAdd are skipped even when no live record exists for them.
			if (!info.needsAdd)
				continue;
			found = false;
			for (int j = 0; j < this.devices.size(); j++) {
				DeviceRecord device = (DeviceRecord) this.devices.get(j);
				if ((device == null) || (!device.address.equals(info.address))) {
					continue;
				}
				found = true;
				break;
			}
			if (!found) {
				DeviceRecord deviceRecord = new DeviceRecord();
				deviceRecord.deviceName = info.deviceSn;
				deviceRecord.address = info.address;
				deviceRecord.serialNumber = info.address;
				deviceRecord.hasPushConfig = info.hasPushConfig;
				if (info.faceModels != null) {
					deviceRecord.faceModels = info.faceModels;
					// Channel entries start checked and take their position as id, as in
					// reloadDevices.
					List<FaceEntry> groups = deviceRecord.faceModels.getMotionChannels();
					if (groups != null) {
						for (int k = 0; k < groups.size(); k++) {
							OptionItem motionEntry = new OptionItem();
							FaceEntry faceg = (FaceEntry) groups.get(k);
							motionEntry.key = faceg.channelId;
							motionEntry.text = faceg.channelName;
							motionEntry.id = k;
							motionEntry.checked = true;
							deviceRecord.motionAlarms.add(motionEntry);
						}
					}
					groups = deviceRecord.faceModels.getSensorChannels();
					if (groups != null) {
						deviceRecord.sensorAlarms.clear();
						for (int k = 0; k < groups.size(); k++) {
							OptionItem motionEntry = new OptionItem();
							FaceEntry faceg = (FaceEntry) groups.get(k);
							motionEntry.key = faceg.channelId;
							motionEntry.text = faceg.channelName;
							motionEntry.id = k;
							motionEntry.checked = true;
							deviceRecord.sensorAlarms.add(motionEntry);
						}
					}
					List<FaceModels.Rules.Rule> groupRules = deviceRecord.faceModels
							.getOscRules();
					if (groupRules != null) {
						deviceRecord.oscAlarms.clear();
						int k = 0;
						// The counter k gives each rule its position as id, matching the indexed
						// loops elsewhere.
						for (FaceModels.Rules.Rule rule : groupRules) {
							OptionItem ruleEntry = new OptionItem();
							ruleEntry.key = rule.channelId;
							ruleEntry.text = rule.channelName;
							ruleEntry.id = k;
							ruleEntry.checked = true;
							deviceRecord.oscAlarms.add(ruleEntry);
							k++;
						}
					}
					groupRules = deviceRecord.faceModels.getAvdRules();
					if (groupRules != null) {
						deviceRecord.avdAlarms.clear();
						int k = 0;
						for (FaceModels.Rules.Rule rule : groupRules) {
							OptionItem ruleEntry = new OptionItem();
							ruleEntry.key = rule.channelId;
							ruleEntry.text = rule.channelName;
							ruleEntry.id = k;
							ruleEntry.checked = true;
							deviceRecord.avdAlarms.add(ruleEntry);
							k++;
						}
					}
					groupRules = deviceRecord.faceModels.getTripwireRules();
					if (groupRules != null) {
						deviceRecord.tripwireAlarms.clear();
						int k = 0;
						for (FaceModels.Rules.Rule rule : groupRules) {
							OptionItem ruleEntry = new OptionItem();
							ruleEntry.key = rule.channelId;
							ruleEntry.text = rule.channelName;
							ruleEntry.id = k;
							ruleEntry.checked = true;
							deviceRecord.tripwireAlarms.add(ruleEntry);
							k++;
						}
					}
					groupRules = deviceRecord.faceModels.getPeaRules();
					if (groupRules != null) {
						deviceRecord.peaAlarms.clear();
						int k = 0;
						for (FaceModels.Rules.Rule rule : groupRules) {
							OptionItem ruleEntry = new OptionItem();
							ruleEntry.key = rule.channelId;
							ruleEntry.text = rule.channelName;
							ruleEntry.id = k;
							ruleEntry.checked = true;
							deviceRecord.peaAlarms.add(ruleEntry);
							k++;
						}
					}
					groupRules = deviceRecord.faceModels.getVfdRules();
					if (groupRules != null) {
						deviceRecord.faceAlarms.clear();
						int k = 0;
						for (FaceModels.Rules.Rule rule : groupRules) {
							OptionItem ruleEntry = new OptionItem();
							ruleEntry.key = rule.channelId;
							ruleEntry.text = rule.channelName;
							ruleEntry.id = k;
							ruleEntry.checked = true;
							deviceRecord.faceAlarms.add(ruleEntry);
							k++;
						}
					}
				}
				// The same instance goes into both lists, unlike mergeWithSaved, which stores a
				// clone, so later edits through devices also change the saved entry. The saved
				// list is written once for each device added.
				this.devices.add(deviceRecord);
				this.savedDevices.add(deviceRecord);
				ScreenMetrics.deviceManager.saveRecords(this.savedDevices);
			}
		}
		// Sorting runs after all additions, so new records end up in name order with the rest.
		sortDevices(this.devices);
	}

	// Reorders the list in place by device name, ignoring case.
	public synchronized void sortDevices(final ArrayList<DeviceRecord> devices) {
		// Lists with zero or one element are left as they are.
		if ((devices == null) || (devices.size() <= 1))
			return;
		int count = devices.size();

		String[] names = new String[count];
		List deviceList = null;
		// names[i] is filled by position, so the array has one slot per list element.
		for (int i = 0; i < count; i++) {
			DeviceRecord item = (DeviceRecord) devices.get(i);
			if (item == null)
				continue;
			names[i] = item.deviceName;
		}
		// Sorted names are then matched back to records. Example: beta, Alpha, alpha sorts stably
		// to Alpha, alpha, beta, because the two spellings compare equal and keep their order.
		// Each sorted name then takes the first remaining record whose name is exactly equal, case
		// included.
		Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
		deviceList = new ArrayList();
		// Matches are taken from a copy because slots in devices are overwritten as the loop runs.
		deviceList.addAll(devices);
		for (int k = 0; k < names.length; k++) {
			for (int j = 0; j < deviceList.size(); j++) {
				DeviceRecord device = (DeviceRecord) deviceList.get(j);
				if ((device == null) || (device.deviceName == null)
						|| (!device.deviceName.equals(names[k])))
					continue;
				// The record goes into slot k, which is its rank in the sorted names.
				devices.set(k, device);
				// Each record takes one place, so records with the same name all stay.
				deviceList.remove(j);
				break;
			}
		}
	}
}
