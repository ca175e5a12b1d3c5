package ru.cymebex.usc.api;

/**
 * Maps component kinds to one-byte type codes.
 */
public enum ComponentType {
    OTHER(0x0), METHOD(0x1), SENSOR(0x2), INPUT(0x3), OUTPUT(0x4), VARIABLE(0x5);

    private final byte typeValue;

    ComponentType(int typeValue) {
        this.typeValue = (byte) (typeValue & 0xff);
    }

    public byte getTypeValue(){
        return this.typeValue;
    }

    /**
     * Compares only the low 8 bits, so 0x102 yields SENSOR; an unmatched code falls back to OTHER,
     * never null.
     */
    public static ComponentType valueOf(int value){
        for(ComponentType type : values()){
            if( type.typeValue == (byte) (value &0xff))
                return type;
        }

        return OTHER;
    }
}
