// Stand-in for TsH's repayment handler that the game registers for fraud repayments.
package com.garbelix.tsh.pay;

public class Repayment {
}
