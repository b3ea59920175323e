/*
 * Plain holder for a script validation failure, read through getters and filled through setters or
 * by same-package code.
 */
package motive.utilities.javascript;

public class JavaScriptValidatorError
{
  String errorMessage;
  String originalScript;
  String transformedScript;
  /**
   * JavaScriptValidator fills only errorMessage and originalScript, so line and column stay 0 and
   * the token and transformed script stay null unless set.
   */
  int line;
  int column;
  String currentToken;
  
  
public String getErrorMessage()
{
	return errorMessage;
}

public String getTransformedScript()
{
	return transformedScript;
}

/**
 * Returns the same field as getLine; getErrorColumnNumber likewise matches getColumn.
 */
public int getErrorLineNumber()
{
	return line;
}

public int getErrorColumnNumber()
{
	return column;
}
public String getCurrentToken() {
	return currentToken;
}

public String getOriginalScript() {
	return originalScript;
}

public void setErrorMessage(String errorMessage) {
	this.errorMessage = errorMessage;
}

public int getColumn() {
	return column;
}

public void setColumn(int column) {
	this.column = column;
}

public int getLine() {
	return line;
}

public void setLine(int line) {
	this.line = line;
}

public void setCurrentToken(String currentToken) {
	this.currentToken = currentToken;
}

public void setOriginalScript(String originalScript) {
	this.originalScript = originalScript;
}

public void setTransformedScript(String transformedScript) {
	this.transformedScript = transformedScript;
}

  
}
