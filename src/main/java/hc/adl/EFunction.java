/*
 * Built-in script functions; EquationParser maps their lowercase names here, and ADLFunctions runs
 * them.
 */
package hc.adl;

public enum EFunction {
	Format,
	Log,
	Deref,
	IsNull
};
