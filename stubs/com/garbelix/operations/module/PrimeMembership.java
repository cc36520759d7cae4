// Stand-in for the operations SDK's prime membership module (a web panel).
package com.garbelix.operations.module;

public class PrimeMembership extends OperationsPanel {
    public PrimeMembership() {
        super("PrimeMembership");
    }
}
