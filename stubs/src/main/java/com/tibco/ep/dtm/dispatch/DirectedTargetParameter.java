// Stand-in for the ep.dtm directed target parameter: the base of what is passed to and returned by a
// directed target.
package com.tibco.ep.dtm.dispatch;

public class DirectedTargetParameter implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;
}
