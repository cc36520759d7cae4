// Stand-in for the TsH panel's dialog host.
package com.garbelix.tsh.base;

public class TSHybridDialogImpl {
}
