package hc.adl;

/**
 * Kind of keyword that opens a script block.
 */
public enum EBlockType {
	def,				// block starts with define
	block_if,			// block starts with if
	block_while,		// block starts with while
	block_elif,			// block starts with elif
	block_else			// block starts with else
};
