package com.ti.ccstudio.lerm.model;

import org.eclipse.cdt.dsf.concurrent.Immutable;

/**
 * Meta data of an array bin: the items from start up to, not including, end.
 */
@Immutable
class ExprBinMeta extends ExprMeta
{
    private final int start, end;

    ExprBinMeta(String fullexpression, String name, int binstart, int binend)
    {
        super(fullexpression, name);
        start = binstart;
        end = binend;
    }

    int getStart()
    {
        return start;
    }

    int getEnd()
    {
        return end;
    }
}
