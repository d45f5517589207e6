// Stand-in for the in-house CLI API's message: a command going out, or the device's answer coming back.
package com.adventnet.cli;

public class CLIMessage {
	private final String data;
	private String prompt;
	private String[] promptList;
	private boolean commandEcho, promptEcho, partialResponse;
	private int requestTimeout;

	public CLIMessage(String data) {
		this.data = data;
	}

	/** The command sent, or the answer read. */
	public String getData() {
		return data;
	}

	public void setCLIPrompt(String prompt) { this.prompt = prompt; }
	public String getCLIPrompt() { return prompt; }
	public void setCLIPromptList(String[] promptList) { this.promptList = promptList; }
	public String[] getCLIPromptList() { return promptList; }
	/** true keeps the device's echo of the command at the head of the answer. */
	public void setCommandEcho(boolean commandEcho) { this.commandEcho = commandEcho; }
	public boolean isCommandEcho() { return commandEcho; }
	/** true keeps the closing prompt line at the end of the answer. */
	public void setPromptEcho(boolean promptEcho) { this.promptEcho = promptEcho; }
	public boolean isPromptEcho() { return promptEcho; }
	/** true returns what has come when the timeout passes without a prompt, instead of failing. */
	public void setPartialResponse(boolean partialResponse) { this.partialResponse = partialResponse; }
	public boolean isPartialResponse() { return partialResponse; }
	/** Milliseconds; 0 takes the session's request timeout. */
	public void setRequestTimeout(int ms) { this.requestTimeout = ms; }
	public int getRequestTimeout() { return requestTimeout; }

	CLIMessage answer(String answer) {
		CLIMessage m = new CLIMessage(answer);
		m.prompt = prompt;
		m.promptList = promptList;
		m.commandEcho = commandEcho;
		m.promptEcho = promptEcho;
		m.partialResponse = partialResponse;
		m.requestTimeout = requestTimeout;
		return m;
	}
}
