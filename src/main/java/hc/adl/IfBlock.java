package hc.adl;

/**
 * Script block that opens with if (EBlockType.block_if).
 */
public class IfBlock {
}
