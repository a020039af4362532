/*
 * Holds a shared list of record types, each an id, a localized display name, an event type (EVENT
 * or INTENSIVE_EVENT) and a comma-separated set of detection types. init must run first: until
 * then the list is empty, so lookups return null, "" or empty lists. Callers then look types up by
 * id, filter them by event type and detection, or find the first type matching an event type and
 * set of detections. Detection matching uses String.contains on the comma-separated text, not a
 * split list.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the record types, built from a fixed list of ids with
 * display names taken from the string resources.
 */
public enum RecordTypeRegistry {
    /**
     * The single instance, so every caller shares one list, and init from any Context replaces it
     * for all of them.
     */
    INSTANCE;

    /** All known record types. */
    private List<RecordType> types = new ArrayList<RecordType>();

    /**
     * Rebuilds {@code types} from the fixed list of record type ids
     * and their localized display names.
     */
    public void init(Context ctx) {
        if (this.types == null) {
            this.types = new ArrayList<RecordType>();
        }
        // Cleared so that calling init again does not add each type twice.
        this.types.clear();

        // Fixed list of record type ids.
        final String[] recordTypeIds = new String[]{
            "MOTION", "ALARM", "MOTION_ALARM",
            "INTENSIVE_MOTION", "INTENSIVE_ALARM", "INTENSIVE_MOTION_ALARM",
            "INTELLIGENT", "MOTION_INTELLIGENT", "ALARM_INTELLIGENT", "MOTION_ALARM_INTELLIGENT",
            "INTENSIVE_INTELLIGENT", "INTENSIVE_MOTION_INTELLIGENT", "INTENSIVE_ALARM_INTELLIGENT", "INTENSIVE_MOTION_ALARM_INTELLIGENT"
        };
        // The list keeps this order, and findByEventAndFlags returns the first match in it.
        for (String typeId : recordTypeIds) {
            RecordType rt = createType(typeId, ctx);
            this.types.add(rt);
        }
    }

    /** Get the number of record types. */
    public int count() { return types.size(); }

    /** Lookup by id (e.g., "MOTION_ALARM"). Returns null if not found. */
    public RecordType findById(String id) {
        if (id == null) return null;
        for (RecordType t : types) {
            if (t != null && t.id.equals(id)) return t;
        }
        return null;
    }

    /** Display name for a record type id, or empty string. */
    public String getDisplayName(String id) {
        if (id == null) return "";
        for (RecordType t : types) {
            if (t != null && t.id.equals(id)) return t.displayName;
        }
        return "";
    }

    /**
     * Non-intelligent record types whose event type is one of the given EVENT values
     * and whose detection types contain one of the given non-intelligent detections.
     */
    public List<RecordType> filterEventTypes(List<String> eventEnums, List<String> detectionEnums) {
        // Both lists must be non-null, but null elements are skipped. Any value containing "EVENT"
        // is eligible, so both EVENT and INTENSIVE_EVENT can pass. For example, events [EVENT]
        // with detections [MOTION] give MOTION and MOTION_ALARM but not MOTION_INTELLIGENT.
        List<String> eligibleEvents = new ArrayList<String>();
        for (String eventEnum : eventEnums) {
            if (eventEnum != null && eventEnum.contains("EVENT")) eligibleEvents.add(eventEnum);
        }
        List<String> eligibleDetections = new ArrayList<String>();
        for (String detectionEnum : detectionEnums) {
            if (detectionEnum != null && !detectionEnum.equals("INTELLIGENT")) eligibleDetections.add(detectionEnum);
        }

        List<RecordType> result = new ArrayList<RecordType>();
        for (RecordType rt : types) {
            if (rt == null) continue;

            boolean okEvent = false;
            for (String eventEnum : eligibleEvents) {
                if (eventEnum != null && eventEnum.equals(rt.eventType)) {
                    okEvent = true;
                    break;
                }
            }

            boolean okDetection = false;
            for (String detectionEnum : eligibleDetections) {
                // contains is a substring test on the comma-separated string, so MOTION matches
                // "MOTION,ALARM".
                if (detectionEnum != null && rt.detectionTypes.contains(detectionEnum) && !rt.detectionTypes.contains("INTELLIGENT")) {
                    okDetection = true;
                    break;
                }
            }

            if (okEvent && okDetection) {
                result.add(rt);
            }
        }
        return result;
    }

    /**
     * Intelligent record types whose event type is one of the given EVENT values
     * and whose detection types contain one of the given detections.
     */
    public List<RecordType> filterIntelligentTypes(List<String> eventEnums, List<String> detectionEnums) {
        // The event filter is the same as in filterEventTypes, but here the type must include
        // INTELLIGENT. Events [INTENSIVE_EVENT] with detections [ALARM] give
        // INTENSIVE_ALARM_INTELLIGENT and INTENSIVE_MOTION_ALARM_INTELLIGENT; passing INTELLIGENT
        // itself matches every intelligent type of those events.
        List<String> eligibleEvents = new ArrayList<String>();
        for (String eventEnum : eventEnums) {
            if (eventEnum != null && eventEnum.contains("EVENT")) eligibleEvents.add(eventEnum);
        }

        List<RecordType> result = new ArrayList<RecordType>();
        for (RecordType rt : types) {
            if (rt == null) continue;

            boolean okEvent = false;
            for (String eventEnum : eligibleEvents) {
                if (eventEnum != null && eventEnum.equals(rt.eventType)) {
                    okEvent = true;
                    break;
                }
            }

            boolean okDetection = false;
            for (String detectionEnum : detectionEnums) {
                if (detectionEnum != null && rt.detectionTypes.contains(detectionEnum) && rt.detectionTypes.contains("INTELLIGENT")) {
                    okDetection = true;
                    break;
                }
            }

            if (okEvent && okDetection) {
                result.add(rt);
            }
        }
        return result;
    }

    /** Find by exact event type and a list of detection types that must all be contained. */
    public RecordType findByEventAndFlags(String eventEnum, List<String> detectionEnums) {
        // Containment is not exact, so the first type in init order wins: EVENT with [MOTION]
        // returns MOTION, not MOTION_ALARM. An empty detection list returns MOTION for EVENT and
        // INTENSIVE_MOTION for INTENSIVE_EVENT.
        if (eventEnum == null || detectionEnums == null) return null;
        for (RecordType rt : types) {
            if (rt == null || !rt.eventType.equals(eventEnum)) continue;

            boolean allMatched = true;
            for (String detectionEnum : detectionEnums) {
                if (!rt.detectionTypes.contains(detectionEnum)) {
                    allMatched = false;
                    break;
                }
            }
            if (allMatched) return rt;
        }
        return null;
    }

    /**
     * An id not listed here gives a type with only id set, and its other fields left as "".
     */
    private RecordType createType(String recordTypeId, Context ctx) {
        RecordType type = new RecordType();
        type.id = recordTypeId;

        if (recordTypeId.equals("MOTION")) {
            type.displayName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Motion_Rec);
            type.detectionTypes = "MOTION";
            type.eventType = "EVENT";
        }
        else if (recordTypeId.equals("ALARM")) {
            type.displayName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Sensor_Rec);
            type.detectionTypes = "ALARM";
            type.eventType = "EVENT";
        }
        else if (recordTypeId.equals("MOTION_ALARM")) {
            type.displayName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Motion_Sensor_Rec);
            type.detectionTypes = "MOTION,ALARM";
            type.eventType = "EVENT";
        }
        else if (recordTypeId.equals("INTENSIVE_MOTION")) {
            type.displayName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Enhanced_Motion_Rec);
            type.baseName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Motion_Rec);
            type.detectionTypes = "MOTION";
            type.eventType = "INTENSIVE_EVENT";
        }
        else if (recordTypeId.equals("INTENSIVE_ALARM")) {
            type.displayName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Enhanced_Sensor_Rec);
            type.baseName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Sensor_Rec);
            type.detectionTypes = "ALARM";
            type.eventType = "INTENSIVE_EVENT";
        }
        else if (recordTypeId.equals("INTENSIVE_MOTION_ALARM")) {
            type.displayName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Enhanced_Motion_Sensor_Rec);
            type.baseName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Motion_Sensor_Rec);
            type.detectionTypes = "MOTION,ALARM";
            type.eventType = "INTENSIVE_EVENT";
        }
        else if (recordTypeId.equals("INTELLIGENT")) {
            type.displayName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Intelligent_Rec);
            type.detectionTypes = "INTELLIGENT";
            type.eventType = "EVENT";
        }
        else if (recordTypeId.equals("MOTION_INTELLIGENT")) {
            type.displayName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Intelligent_Motion_Rec);
            type.detectionTypes = "MOTION,INTELLIGENT";
            type.eventType = "EVENT";
        }
        else if (recordTypeId.equals("ALARM_INTELLIGENT")) {
            type.displayName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Intelligent_Sensor_Rec);
            type.detectionTypes = "ALARM,INTELLIGENT";
            type.eventType = "EVENT";
        }
        else if (recordTypeId.equals("MOTION_ALARM_INTELLIGENT")) {
            type.displayName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Intelligent_Motion_Sensor_Rec);
            type.detectionTypes = "MOTION,ALARM,INTELLIGENT";
            type.eventType = "EVENT";
        }
        else if (recordTypeId.equals("INTENSIVE_INTELLIGENT")) {
            type.displayName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Enhanced_Intelligent_Rec);
            type.baseName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Intelligent_Rec);
            type.detectionTypes = "INTELLIGENT";
            type.eventType = "INTENSIVE_EVENT";
        }
        else if (recordTypeId.equals("INTENSIVE_MOTION_INTELLIGENT")) {
            type.displayName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Enhanced_Intelligent_Motion_Rec);
            type.baseName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Intelligent_Motion_Rec);
            type.detectionTypes = "MOTION,INTELLIGENT";
            type.eventType = "INTENSIVE_EVENT";
        }
        else if (recordTypeId.equals("INTENSIVE_ALARM_INTELLIGENT")) {
            type.displayName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Enhanced_Intelligent_Sensor_Rec);
            type.baseName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Intelligent_Sensor_Rec);
            type.detectionTypes = "ALARM,INTELLIGENT";
            type.eventType = "INTENSIVE_EVENT";
        }
        else if (recordTypeId.equals("INTENSIVE_MOTION_ALARM_INTELLIGENT")) {
            type.displayName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Enhanced_Intelligent_Motion_Sensor_Rec);
            type.baseName = ctx.getString(com.seldefen.network.R.string.Configure_NVMS_Record_Intelligent_Motion_Sensor_Rec);
            type.detectionTypes = "MOTION,ALARM,INTELLIGENT";
            type.eventType = "INTENSIVE_EVENT";
        }

        return type;
    }

    /** Data class for a record type. Pure data — no UI. */
    public static class RecordType {
        /** String id (MOTION / ALARM / MOTION_ALARM / ...). */
        public String id = "";
        /** Display name from the string resources. */
        public String displayName = "";
        /** Event type: EVENT or INTENSIVE_EVENT. */
        public String eventType = "";
        /** Comma separated detection types (MOTION / ALARM / INTELLIGENT). */
        public String detectionTypes = "";
        /** Display name of the non-intensive counterpart; set for intensive types only. */
        public String baseName = "";

        /**
         * baseName is not compared, so an intensive type and a copy with a different baseName
         * still match; a null other gives false.
         */
        public boolean matches(RecordType other) {
            if (other == null) return false;
            return id.equals(other.id)
                && displayName.equals(other.displayName)
                && eventType.equals(other.eventType)
                && detectionTypes.equals(other.detectionTypes);
        }
    }
}
