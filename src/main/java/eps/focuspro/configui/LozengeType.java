/*
 * Names the two lozenge display styles, standard and subtle.
 */
package eps.focuspro.configui;

public enum LozengeType {
    STANDARD,
    SUBTLE
}
