/*
 * Lists the outcomes of a license check: one valid state and five failure kinds.
 */
package eps.focuspro.license;

public enum LicenseStatus {
    VALID,
    EXPIRED,
    TYPE_MISMATCH,
    USER_MISMATCH,
    VERSION_MISMATCH,
    OTHER_MISMATCH;
}
