/*
 * Reply after a macro update, telling whether the change landed in a draft and whether
 * notifications were suppressed.
 */
package eps.focuspro.rest.dtos;

public class UpdateMacroRespDto {
    public boolean macroUpdatedInDraft;
    public boolean isSuppressNotifications;

    public UpdateMacroRespDto(boolean macroUpdatedInDraft, boolean isSuppressNotifications) {
        this.macroUpdatedInDraft = macroUpdatedInDraft;
        this.isSuppressNotifications = isSuppressNotifications;
    }
}
