package com.ti.ccstudio.lerm.model;

import com.ti.ccstudio.lerm.base.IExtFormattedValues;
import com.ti.debug.engine.IDspValue;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.eclipse.cdt.dsf.debug.service.IFormattedValues;

/**
 * Formats the engine's values. Hex, octal, binary, decimal and signed int show the value's bits
 * (a float's IEEE bits); a Q format ("Q" and the count of fraction bits) shows an integer as a
 * fixed-point number. An unknown format gives natural.
 */
class ValueFormatter
{
    private static final String QPREFIX = "Q";

    static boolean isQFormat(String formatId)
    {
        return formatId != null && formatId.matches(QPREFIX + "\\d+");
    }

    /**
     * An integer can be shown in a Q format, a float or a pointer cannot.
     */
    static boolean isQvalueCapable(IDspValue dspValue)
    {
        return dspValue != null && !isFloat(dspValue)
                && dspValue.getEnumType() != IDspValue.Type.POINTER;
    }

    /**
     * True for the extended formats, which the engine's preview never shows.
     */
    static boolean isT2DefaultFOn(IDspValue dspValue, String formatId)
    {
        return IExtFormattedValues.SIGNED_INT_FORMAT.equals(formatId)
                || IExtFormattedValues.FLOAT_FORMAT.equals(formatId)
                || IExtFormattedValues.REAL_FORMAT.equals(formatId);
    }

    static String format(IDspValue dspValue, String formatId)
    {
        // an lvalue without a value, such as a struct
        if (dspValue == null)
        {
            return "";
        }

        int bits = dspValue.bitSizeOf();
        double real = dspValue.toDouble();
        long raw = !isFloat(dspValue) ? dspValue.toLong()
                : bits == 32 ? Float.floatToRawIntBits((float) real) : Double.doubleToRawLongBits(real);
        long unsigned = bits >= 64 ? raw : raw & ((1L << bits) - 1);
        long signed = bits >= 64 ? raw : raw << (64 - bits) >> (64 - bits);

        if (IFormattedValues.HEX_FORMAT.equals(formatId))
        {
            return "0x" + pad(Long.toHexString(unsigned).toUpperCase(), (bits + 3) / 4);
        }
        else if (IFormattedValues.OCTAL_FORMAT.equals(formatId))
        {
            return "0" + Long.toOctalString(unsigned);
        }
        else if (IFormattedValues.BINARY_FORMAT.equals(formatId))
        {
            return "0b" + pad(Long.toBinaryString(unsigned), bits);
        }
        else if (IFormattedValues.DECIMAL_FORMAT.equals(formatId))
        {
            return Long.toUnsignedString(unsigned);
        }
        else if (IExtFormattedValues.SIGNED_INT_FORMAT.equals(formatId))
        {
            return Long.toString(signed);
        }
        else if (IExtFormattedValues.FLOAT_FORMAT.equals(formatId))
        {
            return String.format("%e", real);
        }
        else if (IExtFormattedValues.REAL_FORMAT.equals(formatId))
        {
            return BigDecimal.valueOf(real).toPlainString();
        }
        else if (isQFormat(formatId) && isQvalueCapable(dspValue))
        {
            // Q15 shows the integer divided by 2^15; a power of two divides exactly
            BigDecimal scale = new BigDecimal(BigInteger.ONE.shiftLeft(Integer.parseInt(formatId.substring(QPREFIX.length()))));
            return new BigDecimal(dspValue.toLong()).divide(scale).toPlainString();
        }

        // natural: by the value's type
        switch (dspValue.getEnumType())
        {
        case FLOAT:
        case IEEE_FLOAT:
            return Float.toString((float) real);
        case DOUBLE:
        case IEEE_DOUBLE:
        case LDOUBLE:
            return Double.toString(real);
        case POINTER:
            return format(dspValue, IFormattedValues.HEX_FORMAT);
        case CHAR:
        case UCHAR:
            long code = dspValue.toLong();
            return (code >= 32 && code < 127) ? code + " '" + (char) code + "'" : Long.toString(code);
        case UINT:
        case USHORT:
        case ULONG:
        case ULONGLONG:
            return Long.toUnsignedString(dspValue.toLong());
        default:
            return Long.toString(dspValue.toLong());
        }
    }

    private static boolean isFloat(IDspValue dspValue)
    {
        switch (dspValue.getEnumType())
        {
        case FLOAT:
        case IEEE_FLOAT:
        case DOUBLE:
        case IEEE_DOUBLE:
        case LDOUBLE:
            return true;
        default:
            return false;
        }
    }

    private static String pad(String digits, int width)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = digits.length(); i < width; i++)
        {
            sb.append('0');
        }
        return sb.append(digits).toString();
    }
}
