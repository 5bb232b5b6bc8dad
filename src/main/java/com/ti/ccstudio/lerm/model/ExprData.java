package com.ti.ccstudio.lerm.model;

import com.ti.debug.engine.IArrayType;
import com.ti.debug.engine.ICompoundType;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IEnumType;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.ILocation;
import com.ti.debug.engine.IRawMemoryRange;
import com.ti.debug.engine.IType;
import com.ti.debug.engine.IValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.Immutable;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IExpressions2;
import org.eclipse.cdt.dsf.debug.service.IRegisters;

/**
 * Immutable expression data with helpers to create readable child
 * expressions.
 */
@Immutable
class ExprData implements IExpressions.IExpressionDMData
{
    private final ExprMeta exprmeta;
    private final String errorMessage;
    private boolean bad = false;
    private final ILValue lvalue;
    private final IType type, reftype;
    IDspValue.Type dvtype;
    private ArrayList<Object> editorContent;
    private ArrayList<ExprMeta> peekexpr = null;
    private String peekvalue = null;
    protected ArrayList<ExprMeta> subexpr = null;
    protected Object subexprlock = new Object();
    static final HashMap<String, Integer> emptyEnums = new HashMap<String, Integer>(
            0);
    private static final ArrayList<ExprMeta> emptymetalist = new ArrayList<ExprMeta>(
            0);
    protected static final String emptystring = "";

    /**
     * Called from ExprMeta-built children and the model. A null lvalueIn marks an error entry:
     * isValid() is then false and message is what formatValue shows.
     */
    ExprData(ExprMeta meta, ILValue lvalueIn, String message)
    {
        // store meta and lvalue
        exprmeta = meta;
        lvalue = lvalueIn;

        // get component to quickly reference type
        if (lvalue != null)
        {
            type = lvalue.getType();
            // For a reference type, reftype holds the referenced type so that getTypeOrRefType()
            // sees through the reference. Otherwise it stays null.
            reftype = type.isReference() ? type.getReferenceType()
                    .getReferentType() : null;
        }
        else
        {
            type = reftype = null;
        }

        // dvtype is left null when the lvalue has no value or no DSP value, which makes
        // isFloatKind() report false.
        if (null != lvalue)
        {
            if (lvalue.hasValue())
            {
                IValue lvalueValue = lvalue.getValue();
                if (null != lvalueValue)
                {
                    IDspValue dspValue = lvalueValue.getDspValue();
                    if (null != dspValue)
                    {
                        this.dvtype = dspValue.getEnumType();
                    }
                }
            }

        }
        else
        {
            dvtype = null;
        }

        // store message
        this.errorMessage = message;

        // create peek expression
        createPeekExpression();
    }

    /**
     * Create the peek expression which is a series of element accesses on a
     * character pointer.
     */
    private void createPeekExpression()
    {
        // basic sanity checks
        IType mytype = getTypeOrRefType();
        // References to character pointers also get a peek, because the lookup goes through
        // getTypeOrRefType().
        if (null != mytype && mytype.isPointer())
        {
            IType reft = mytype.getPointerType().getReferentType();
            String refname = (reft == null) ? emptystring : reft.getString();

            // this applies only to character pointers at this time
            if (refname.endsWith("char"))
            {
                String prefix = "(" + getMeta().getRequestExpression() + ")";

                // create array items, TODO: take format id into account !!!
                this.peekexpr = new ArrayList<ExprMeta>(10);
                // Ten element accesses are built, for example "(p)[0]" through "(p)[9]". Their
                // evaluated values are passed back through setPeekValue().
                for (int index = 0; index < 10; index++)
                {
                    String name = "[" + String.valueOf(index) + "]";
                    peekexpr.add(new ExprMeta(prefix + name, name));
                }
            }

        }

        // sanitize expression so that it cannot be null
        if (null == peekexpr)
        {
            // After this, peekexpr is never null. The shared empty list must not be modified by
            // callers.
            this.peekexpr = emptymetalist;
        }

    }

    ExprMeta getMeta()
    {
        return exprmeta;
    }

    /**
     * Returns the referent type for references, otherwise the type itself.
     */
    protected IType getTypeOrRefType()
    {
        if (reftype != null)
        {
            return reftype;
        }
        return type;
    }

    // TODO: call out potential opaque types
    public BasicType getBasicType()
    {
        // validate lvalue is good, force to unknown if not
        if (!isValid())
            return BasicType.unknown;

        IType mytype = getTypeOrRefType();
        if (null == mytype)
        {
            return BasicType.unknown;
        }

        if (mytype.isCompound())
        {
            return BasicType.composite;
        }
        else if (mytype.isArray())
        {
            return BasicType.array;
        }
        else if (mytype.isEnum())
        {
            return BasicType.enumeration;
        }
        else if (mytype.isFunction())
        {
            return BasicType.function;
        }
        else if (mytype.isPointer())
        {
            return BasicType.pointer;
        }

        // all other types default to basic
        return BasicType.basic;
    }

    // encoding is not provided, return empty string
    public String getEncoding()
    {
        return emptystring;
    }

    public Map<String, Integer> getEnumerations()
    {
        IType mytype = getTypeOrRefType();

        // try to query enum values if appear to be enum
        if (null != mytype && mytype.isEnum())
        {
            IEnumType enumType = mytype.getEnumType();
            int count = enumType.getNumValues();

            // A fresh map is built on each call. Duplicate enumerator names keep the last value.
            final HashMap<String, Integer> enumerations = new HashMap<String, Integer>();
            for (int i = 0; i < count; i++)
            {
                String enumName = enumType.getEnumName(i);
                int enumValue = (int) enumType.getEnumValue(i).getDspValue()
                        .toLong();
                enumerations.put(enumName, enumValue);
            }
            return enumerations;
        }

        // Shared empty map for all non-enum types; callers must not modify it.
        return emptyEnums;
    }

    public String getName()
    {
        String s = exprmeta.getRelativeName();
        // Children built with a display name show that name; top-level entries fall back to the
        // full expression.
        return (null != s) ? s : exprmeta.getExpression();
    }

    public IRegisters.IRegisterDMContext getRegister()
    {
        // TODO: If ever add register support to expressions, implement this
        // operation and associated functionality
        return null;
    }

    public String getTypeId()
    {
        if (!isValid())
            return "TYPEID_UNKNOWN";

        // standard numbers are hit by this code
        if ((null != lvalue) && lvalue.hasValue())
        {

            IDspValue.Type enumType = lvalue.getValue().getDspValue()
                    .getEnumType();
            switch (enumType)
            {
            case CHAR:
            case UCHAR:
                return "TYPEID_CHAR";
            case FLOAT:
            case IEEE_FLOAT:
                return "TYPEID_FLOAT";
            case DOUBLE:
            case IEEE_DOUBLE:
            case LDOUBLE:
                return "TYPEID_DOUBLE";
            default:
                return "TYPEID_INTEGER";
            }
        }

        // use location if possible for complex types
        if ((null != lvalue) && lvalue.hasLocation())
            return "TYPEID_OPAQUE";

        // should not get here basically
        return "TYPEID_UNKNOWN";
    }

    public String getTypeName()
    {
        IType mytype = getTypeOrRefType();
        if (null == mytype)
            return ExtMsg.ExprData_Unknown;
        return mytype.getString();
    }

    IExpressions.IExpressionDMLocation getAddress()
    {
        if (null != lvalue && lvalue.hasLocation())
        {
            ILocation location = lvalue.getLocation();

            if (null == location)
            {
                return null;
            }

            if (location.hasRawMemoryRange())
            {
                IRawMemoryRange mem = location.getRawMemoryRange();
                if (null != mem)
                {
                    // With a raw memory range, the numeric address and page are passed along with
                    // the address text. Without one, only the text is passed, and a failure yields
                    // null.
                    return new ExprAddress(location.getAddress()
                            .getDspValue(), mem.getPage(), location
                            .getAddressString());
                }
            }

            // return whatever can be provided from address
            try
            {
                return new ExprAddress(null, null,
                        location.getAddressString());
            }
            catch (Exception ex)
            {
                // ignore
            }

        }
        return null;
    }

    /**
     * Format value according to type and format hint; return a preview and
     * the preview without the bracketed suffix.
     * 
     * @param formatId
     *            the format id
     * @return two-element array of the display value and the plain value
     */
    String[] formatValue(String formatId)
    {
        // return error message if invalid
        if (!isValid())
        {
            return new String[] { getErrorMessage(), emptystring };
        }

        // both the original preview format and the requested format must match
        boolean usepreview = true;
        String previewFmtId = getMeta().getFormatId();
        IType mytype = getTypeOrRefType();
        // The debugger's preview is reused only when the requested format equals the one the
        // preview was made with. Q formats, enums and pointers with peeked characters are
        // formatted below instead: enums so a matching name can be shown, pointers so the string
        // can be appended.
        if (!formatId.equals(previewFmtId)
                || (ValueFormatter.isQFormat(formatId) && ValueFormatter
                        .isQvalueCapable(lvalue.getValue().getDspValue()))
                || mytype.isEnum()
                || (peekvalue != null && peekvalue.length() > 0))
        {
            usepreview = false;
        }

        // disable preview for T2 default formats
        if (ValueFormatter.isT2DefaultFOn(lvalue.getValue().getDspValue(),
                formatId))
        {
            usepreview = false;
        }
        if (usepreview)
        {
            // strip off square brackets at this time
            String preview = lvalue.getPreview();
            // Removes a " [...]" suffix for the plain value. The match is greedy, from the first "
            // [" to the last "]".
            String plainPreview = preview.replaceAll(" \\[.*\\]", emptystring);

            return new String[] { preview, plainPreview };
        }

        // composite types without value return a generic value ...
        if (mytype.isCompound() && (lvalue != null) && (!lvalue.hasValue()))
        {
            return new String[] { "{...}", emptystring };
        }

        // arrays return their location ...
        if (mytype.isArray())
        {
            if ((lvalue != null) && lvalue.hasLocation())
            {
                try
                {
                    String address = lvalue.getLocation().getAddressString();
                    return new String[] { address, address };
                }
                catch (Exception ex)
                {
                }
            }

            // no location available
            return new String[] { emptystring, emptystring };
        }

        // function symbols return their function type string ...
        if (mytype.isFunction())
        {
            String functionName = mytype.getFunctionType().getString();
            return new String[] { functionName, functionName };
        }

        // now finally apply formatting and check for enumerations
        if (lvalue != null && lvalue.hasValue())
        {
            // try to find a matching enum value
            if (mytype.isEnum())
            {
                IDspValue dspValue = lvalue.getValue().getDspValue();
                IEnumType enumType = mytype.getEnumType();
                int count = enumType.getNumValues();
                for (int i = 0; i < count; i++)
                {
                    if (dspValue.equal(enumType.getEnumValue(i).getDspValue()))
                    {
                        String enumName = enumType.getEnumName(i);
                        return new String[] { enumName, enumName };
                    }
                }
            }

            // format the raw value
            String formatted = ValueFormatter.format(lvalue.getValue()
                    .getDspValue(), formatId);

            // pointers with characters attached return them
            if (mytype.isPointer() && (peekvalue != null)
                    && (peekvalue.length() > 0))
            {
                // The display value gets the quoted characters, for example 0x1000 "abc". The
                // plain value keeps only the number.
                return new String[] { formatted + peekvalue, formatted };
            }

            return new String[] { formatted, formatted };
        }

        // something really bad happened, but not as bad as an error
        return new String[] { "???", emptystring };
    }

    Object[] getEditorContent()
    {
        // try to query enum values if appear to be enum
        if (editorContent == null)
        {
            IType mytype = getTypeOrRefType();
            if (null != mytype && mytype.isEnum())
            {
                IEnumType enumType = mytype.getEnumType();
                int count = enumType.getNumValues();
                editorContent = new ArrayList<Object>(count);
                for (int i = 0; i < count; i++)
                {
                    editorContent.add(enumType.getEnumName(i));
                }
            }
            else
            {
                editorContent = new ArrayList<Object>(0);
            }
        }

        // Enumerator names are cached after the first call, but each call returns a new array.
        return editorContent.toArray();
    }

    ArrayList<ExprMeta> getPeekExpression()
    {
        return peekexpr;
    }

    void setPeekValue(ArrayList<ILValue> values)
    {
        // null sanitize early to avoid having to combine tests
        if (null == values)
        {
            peekvalue = "";
            return;
        }

        // walk through results to build the string up to a terminating zero
        StringBuilder sb = new StringBuilder();
        boolean end0 = false;
        for (int i = 0; i < values.size(); i++)
        {
            ILValue value = values.get(i);
            if ((null != value) && value.hasValue())
            {
                IDspValue dspvalue = value.getValue().getDspValue();
                if (null != dspvalue)
                {
                    // Only the low byte is kept. Codes 32 to 126 are printable ASCII and appended
                    // as is. Other bytes are written as three-digit octal escapes, and negative
                    // bytes are formatted unsigned, so 0xFF becomes \377.
                    byte charcode = (byte) dspvalue.toUnsignedInt();
                    // A zero byte ends the C string, and later values are ignored.
                    if (charcode == 0)
                    {
                        end0 = true;
                        break;
                    }
                    else if ((charcode >= 32) && (charcode < 127))
                    {
                        sb.append((char) charcode);
                    }
                    else
                    {
                        sb.append(String.format("\\%03o", charcode));
                    }
                }
            }
        }

        // vary formatting based upon if find terminal
        if (sb.length() > 0)
        {
            // No terminator among the peeked values means the string may continue, so "..." is
            // appended. For example, 10 letters with no zero give a value ending in ..." and "hi"
            // followed by a zero gives "hi".
            if (!end0)
                sb.append("...");
            sb.append("\"");
            // The leading space separates the string from the formatted pointer value in
            // formatValue().
            peekvalue = (" \"" + sb.toString());
        }
        // otherwise peekvalue is left unchanged
    }

    ArrayList<ExprMeta> getSubExpression()
    {
        // Children are computed once, lazily, under the lock. Later calls return the same list.
        synchronized (subexprlock)
        {
            if (null == subexpr)
            {
                IType mytype = getTypeOrRefType();
                if (null == mytype)
                {
                    subexpr = emptymetalist;
                }
                else if (mytype.isCompound())
                {
                    ICompoundType compoundType = mytype.getCompoundType();
                    subexpr = new ArrayList<ExprMeta>();
                    getCompoundItems(compoundType, subexpr);
                }
                else if (mytype.isArray())
                {
                    IArrayType arrayType = mytype.getArrayType();
                    int count = (int) arrayType.getNumElements();
                    subexpr = getArrayItems(getMeta().getRequestExpression(),
                            0, count);
                }
                else if (mytype.isPointer()
                        && !mytype.getPointerType().getReferentType()
                                .isFunction())
                {
                    IExpressions2.CastInfo castInfo = getMeta().getCastInfo();
                    int count = (castInfo != null) ? castInfo.getArrayCount()
                            : 0;

                    // An array cast such as start 5 with count 3 turns the pointer into elements
                    // [5] to [7]. Without a cast, the only child is a single dereference.
                    if (count > 0)
                    {
                        // array cast expression
                        int start = (castInfo != null) ? castInfo
                                .getArrayStartIndex() : 0;

                        subexpr = getArrayItems(getMeta().getRequestExpression(),
                                start, start + count);

                    }
                    else
                    {
                        subexpr = new ArrayList<ExprMeta>(1);

                        // raw pointer dereference
                        ExprMeta sub = new ExprMeta("*("+getMeta().getRequestExpression()+")", "*("+getName()+")");
                        subexpr.add(sub);
                    }
                }
                // all other types have no children
                else
                {
                    subexpr = emptymetalist;
                }
            }

        }

        return subexpr;
    }

    public boolean hasChildren()
    {
        IType mytype = getTypeOrRefType();
        if (null == mytype)
            return false;

        // assume something in each compound
        if (mytype.isCompound())
        {

            return true;
        }

        // array elements have children only if non-zero size
        else if (mytype.isArray())
        {
            IArrayType arrayType = mytype.getArrayType();
            int count = (int) arrayType.getNumElements();

            if (count > 0)
                return true;
            return false;
        }
        else if (mytype.isPointer())
        {
            // TODO: technically would need to check to make sure valid pointer

            return true;
        }

        return false;
    }

    private void getCompoundItems(ICompoundType compound, ArrayList<ExprMeta> ans)
    {
        // Members of compound base types are listed first, recursively. They are flattened into
        // this list and accessed directly on this expression, for example "(obj).baseMember".
        int bases = compound.getNumBases();
        for (int i = 0; i < bases; i++)
        {
            IType basetype = compound.getBaseType(i);
            if (basetype.isCompound())
            {
                getCompoundItems(basetype.getCompoundType(), ans);
            }
        }

        // map members to string name and use expression to get value, uses same
        // technique as for array items but for struct/union
        int members = compound.getNumMembers();
        String prefix = "(" + getMeta().getRequestExpression() + ").";
        for (int i = 0; i < members; i++)
        {
            String name = compound.getMemberName(i);
            ans.add(new ExprMeta(prefix + name, name));
        }
    }

    static int computeBinCount(int childcount, int[] binsize, int maxbinsz)
    {
        int numBins = (childcount / maxbinsz)
                + ((childcount % maxbinsz == 0) ? 0 : 1);
        // Each level multiplies the bin width by maxbinsz. Callers use binsize only when more than
        // one bin is returned.
        binsize[0] = binsize[0] * maxbinsz;

        // if still above bin size, then do another level
        if (numBins > maxbinsz)
        {
            // Example with maxbinsz 100: 250 children give 3 bins of width 100. 25000 children
            // give 250 bins, which recurses to 3 bins of width 10000. 0 children give 0 bins.
            return computeBinCount(numBins, binsize, maxbinsz);
        }

        // return the result
        return numBins;
    }

    /**
     * Using a starting expression, group elements into bins if needed or
     * dereference elements individually. The name component is used for user
     * display, not with expression.
     */
    static ArrayList<ExprMeta> getArrayItems(String topexpr, int start, int end)
    {
        // compute number of bins for optimal display
        int[] binsize = new int[1];
        binsize[0] = 1;
        int bins = computeBinCount(end - start, binsize, 100);

        // if only one bin needed must do individual elements
        String prefix = "(" + topexpr + ")";
        // Up to 100 elements, including none, are listed individually.
        if (bins <= 1)
        {
            // create array items
            ArrayList<ExprMeta> toAdd = new ArrayList<ExprMeta>(end - start);
            for (int j = start; j < end; j++)
            {
                String name = "[" + j + "]";
                toAdd.add(new ExprMeta(prefix + name, name));
            }

            // return the result
            return toAdd;
        }

        // otherwise, create bins of visible windows
        ArrayList<ExprMeta> toAdd = new ArrayList<ExprMeta>(bins);
        for (int j = 0; j < bins; j++)
        {
            // The last bin is clipped to end. For 250 elements from 0, the bins are [0 ... 99],
            // [100 ... 199] and [200 ... 249].
            int binstart = start + j * binsize[0];
            int binend = binstart + binsize[0];
            if (binend > end)
            {
                binend = end;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("[").append(binstart).append(" ... ").append(binend - 1)
                    .append("]");
            String name = sb.toString();
            // The bin name is shown to the user and also appended to the expression. The binstart
            // and binend bounds are exclusive of binend.
            toAdd.add(new ExprBinMeta(prefix + name, name, binstart, binend));
        }

        // return the result
        return toAdd;

    }

    boolean isQvalueCapable()
    {
        if (lvalue == null)
        {
            return false;
        }

        // decided using only the information available in the lvalue
        return ValueFormatter.isQvalueCapable(lvalue.getValue().getDspValue());
    }

    boolean isFloatKind()
    {
        // Only the five float and double DSP types count; a null dvtype is not float.
        if (dvtype != IDspValue.Type.FLOAT && dvtype != IDspValue.Type.IEEE_FLOAT
                && dvtype != IDspValue.Type.DOUBLE && dvtype != IDspValue.Type.IEEE_DOUBLE && dvtype != IDspValue.Type.LDOUBLE)
        {
            return false;
        }

        return true;
    }

    int getBitSizeOf()
    {
        if (lvalue == null || dvtype == null)
        {
            // -1 signals that no size is available: an error entry, or no DSP value (a struct).
            return -1;
        }

        return lvalue.getValue().getDspValue().bitSizeOf();
    }

    ILValue getLValue()
    {
        return lvalue;
    }

    boolean isValid()
    {
        if (lvalue != null)
        {
            return true;
        }
        return false;
    }

    void markBad()
    {
        // Once set, the flag is never cleared.
        bad = true;
    }

    boolean bad()
    {
        return bad;
    }

    String getErrorMessage()
    {
        return this.errorMessage;
    }
}
