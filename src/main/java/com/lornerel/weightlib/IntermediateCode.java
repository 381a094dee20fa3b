/*
 * Maps each intermediate code to the TerminalCode of the same name, fixed at construction and read
 * through getTerminalCode.
 */
package com.lornerel.weightlib;

public enum IntermediateCode {

	WBN(TerminalCode.WBN),
	WNW(TerminalCode.WNW),
	WZW(TerminalCode.WZW),

	FBN1(TerminalCode.FBN1),
	FBN2(TerminalCode.FBN2),
	FNW1(TerminalCode.FNW1),
	FNW2(TerminalCode.FNW2),
	FZW1(TerminalCode.FZW1),
	FZW2(TerminalCode.FZW2);

	private TerminalCode terminalCode;

	private IntermediateCode(TerminalCode terminalCode){
		this.terminalCode = terminalCode;
	}

	public TerminalCode getTerminalCode() {
		return terminalCode;
	}

}
