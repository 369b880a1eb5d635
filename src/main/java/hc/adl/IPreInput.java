/*
 * Accepts an IfBlock through AddPreInput.
 */
package hc.adl;

public interface IPreInput {
	public void AddPreInput (IfBlock block);
}
