package com.ti.ccstudio.lerm.model;

import org.eclipse.cdt.dsf.concurrent.Immutable;
import org.eclipse.cdt.dsf.debug.service.IExpressions2;

/**
 * Basic meta data describing everything needed about an expression excluding
 * the data.
 */
@Immutable
class ExprMeta
{
    private final String expression;
    private final String relname;

    private final IExpressions2.CastInfo castInfo;
    // optional sub-range of the expression used for evaluation, default -1, -1
    private final int exprStart, exprEnd;

    /**
     * Null until setFormatId() is called. A null here never matches a requested format, so the
     * preview is not reused.
     */
    private String formatId;

    /**
     * 
     * @param fullexpression
     *            full expression
     * @param name
     *            a name for user viewing purposes
     */
    ExprMeta(String fullexpression, String name)
    {
        this(fullexpression, name, null, -1, -1);
    }

    ExprMeta(String fullexpression, String name, IExpressions2.CastInfo castinfo,
            int exprstart, int exprend)
    {
        this.expression = fullexpression;
        this.relname = name;
        this.castInfo = castinfo;
        this.exprStart = exprstart;
        this.exprEnd = exprend;
    }

    /**
     * @return string representation of expression
     */
    String getUID()
    {
        // UID needs to represent full expression
        return expression;
    }

    String getExpression()
    {
        return expression;
    }

    String getRelativeName()
    {
        // a name for user viewing purposes
        return relname;
    }

    /**
     * Accessor to get the expression to use for evaluation; this is the
     * configured sub-range of the full expression when one is set and valid.
     * 
     * @return expression for evaluation
     */
    String getRequestExpression()
    {
        String fullExpr = getExpression();
        // If either bound is negative or the end is past the string, the full expression is used.
        // For example, "buf,x" with 0 and 3 evaluates "buf".
        if (exprStart < 0 || exprEnd < 0 || exprEnd > fullExpr.length())
        {
            // likely a simple expression
            return fullExpr;
        }

        // extract the sub-range used for evaluation
        return fullExpr
                .substring(exprStart, exprEnd);
    }

    // optional data only used for arrays...
    IExpressions2.CastInfo getCastInfo()
    {
        return castInfo;
    }

    // format id associated with this expression
    String getFormatId()
    {
        return formatId;
    }

    void setFormatId(String formatId)
    {
        this.formatId = formatId;
    }

    static String formatIdToExprSuffix(String formatId)
    {
        // convert internal format IDs to their expression suffixes
        if ("HEX.Format".equals(formatId))
        {
            return ",x";
        }
        else if ("DECIMAL.Format".equals(formatId))
        {
            return ",d";
        }
        else if ("OCTAL.Format".equals(formatId))
        {
            return ",o";
        }
        else if ("BINARY.Format".equals(formatId))
        {
            return ",b";
        }
        // other formats have no suffix
        else
        {
            return "";
        }
    }
}
