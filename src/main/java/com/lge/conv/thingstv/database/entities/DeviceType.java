/*
 * Product categories, each constant tied to a numeric string code, with a static lookup table from
 * code to constant. The table is built once in the static initializer, after all constants exist,
 * and wrapped read-only. get() and ordinal() both read it, falling back to PRODUCT_TYPE_UNKOWN or
 * -1 for a code that is not listed.
 */
package com.lge.conv.thingstv.database.entities;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum DeviceType {
    PRODUCT_TYPE_UNKOWN("000"),
    PRODUCT_TYPE_REFRIGERATOR("101"),
    PRODUCT_TYPE_KIMCHI_REFRIGERATOR("102"),
    PRODUCT_TYPE_WATERPURIFIER("103"),
    PRODUCT_TYPE_WINE_REFRIGERATOR("105"),

    PRODUCT_TYPE_WASHER("201"),
    PRODUCT_TYPE_DRYER("202"),
    PRODUCT_TYPE_STYLER("203"),
    PRODUCT_TYPE_DISHWASHER("204"),

    PRODUCT_TYPE_OVEN("301"),
    PRODUCT_TYPE_MICROWAVE_RANGE("302"),
    PRODUCT_TYPE_COOKTOP("303"),
    PRODUCT_TYPE_HOOD("304"),

    PRODUCT_TYPE_AIRCONDITIONER("401"),
    PRODUCT_TYPE_AIRPURIFIER("402"),
    PRODUCT_TYPE_DEHUMIDIFIER("403"),
    PRODUCT_TYPE_CEILING_FAN("405"),

    PRODUCT_TYPE_ROBOTKING("501"),

    PRODUCT_TYPE_ARCH("1001"),

    PRODUCT_TYPE_MISSG("3001"),

    PRODUCT_TYPE_THINQ_SENSOR("3002"),

    PRODUCT_TYPE_IOT_LG_SMART_BULB("3003"),
    PRODUCT_TYPE_IOT_DG_MOTION_SENSOR("3004"),
    PRODUCT_TYPE_IOT_DW_SMART_PLUG("3005"),
    PRODUCT_TYPE_IOT_DUST_SENSOR("3006"),
    PRODUCT_TYPE_SMOKE_SENSOR("3010"),
    PRODUCT_TYPE_IOT_EASY_SMART_PLUG("3014"),
    PRODUCT_TYPE_SOLAR_SENSOR("3102"),
    PRODUCT_TYPE_IOT_PACKAGE_LIGHTING_GROUP_TYPE("3103"),

    PRODUCT_TYPE_IOT_ORBIVO_GAS_SENSOR("3007"),
    PRODUCT_TYPE_IOT_ORBIVO_WATER_LEAKAGE_SENSOR("3008"),
    PRODUCT_TYPE_IOT_IHORN_MOTION_SENSOR("3009"),
    PRODUCT_TYPE_IOT_ORBIVO_SMOKE_SENSOR("3010"),
    PRODUCT_TYPE_IOT_ORBIVO_CO_SENSOR("3011"),
    PRODUCT_TYPE_IOT_ORBIVO_TEMP_SENSOR("3012"),
    PRODUCT_TYPE_IOT_ORBIVO_HUMI_SENSOR("3015"),
    PRODUCT_TYPE_IOT_IHORN_DOOR_SENSOR("3013"),

    PRODUCT_TYPE_EMS_AIR_STATION("4001"),
    PRODUCT_TYPE_AIR_SENSOR("4003"),
    PRODUCT_TYPE_DUST_SENSOR("4004"),

    PRODUCT_TYPE_TV("10000");

    private final String type;

    /**
     * Code-to-constant index; when two constants share a code the later-declared one wins the
     * slot, so "3010" resolves to PRODUCT_TYPE_IOT_ORBIVO_SMOKE_SENSOR, not
     * PRODUCT_TYPE_SMOKE_SENSOR.
     */
    private static final Map<String,DeviceType> ENUM_MAP;

    DeviceType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    static {
        Map<String,DeviceType> map = new ConcurrentHashMap<>();
        for (DeviceType instance : DeviceType.values()) {
            map.put(instance.getType(),instance);
        }
        ENUM_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * Unknown codes map to PRODUCT_TYPE_UNKOWN; a null code throws NullPointerException, since the
     * backing ConcurrentHashMap rejects null keys.
     */
    public  static DeviceType get(String name) {
        return ENUM_MAP.containsKey(name)? ENUM_MAP.get(name):PRODUCT_TYPE_UNKOWN;
    }

    /**
     * Gives the declaration position of the matching constant, e.g. "101" gives 1 and "000" gives
     * 0, while an unlisted code gives -1 rather than the unknown constant's 0.
     */
    public static int ordinal(String name) {
        return ENUM_MAP.containsKey(name)?ENUM_MAP.get(name).ordinal():-1;
    }
}
