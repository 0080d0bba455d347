/*
 * Turns numeric result codes into user-facing text. returnDisplayResult maps a code through a
 * fixed switch to one of a set of translated messages, and any code not listed gets a
 * general-error message. returnIntegerResult instead looks up a string resource whose name is
 * built from the code itself, and falls back to an unknown-request message when there is none. The
 * two methods share no state, so they can be called in any order.
 */
package com.renvotra.gold.Constants;

import android.content.Context;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;

public class ResultCodes {

    /**
     * Each case label is a signed 32-bit int. Many codes are written as negative decimals because
     * their top bit is set, as the inline hex comments show: for example -2147483631 is
     * 0x80000011. Several codes, sometimes from distant ranges, share one message. A code that no
     * case lists, including 0, falls to the default general error.
     */
    public static String returnDisplayResult(int ResCode, Context context) {
        String displayCode;
        switch (ResCode) {
            // -1 gives the same login error as the login group that starts at Integer.MIN_VALUE
            // further down.
            case -1:
                displayCode = TranslationManager.getString(R.string.there_was_an_error_with_the_login_please_try_again_later);
                break;

            // Case order inside a group does not matter, because the switch jumps straight to the
            // matching label. Each label may appear only once in the whole switch, so adding a
            // code that is already listed elsewhere will not compile.
            case -2147287039:
            case -2147287040:
            case -2147287038:
            case -2147287037:
                displayCode = TranslationManager.getString(R.string.there_was_an_error_retrieving_the_event_list_please_try_again_later);
                break;
            case -2147221504:
            case -2147221503:
            case -2147221502:
            case -2147221501:
            case -2147221500:
            case -2147221499:
                displayCode = TranslationManager.getString(R.string.there_was_an_error_with_the_request_please_try_again_later);
                break;
            // -2147483648 is Integer.MIN_VALUE, the lowest possible code. It and the three codes
            // grouped with it give the same login text as -1 and -2147483645.
            case -2147483648:
            case -2147483641:
            case -2147483647:
            case -2147483642:
                displayCode = TranslationManager.getString(R.string.there_was_an_error_with_the_login_please_try_again_later);
                break;
            case -2147483645:
                displayCode = TranslationManager.getString(R.string.there_was_an_error_with_the_login_please_try_again_later);
                break;
            case -2147483644:
                displayCode = TranslationManager.getString(R.string.wrong_user_name_or_password);
                break;
            case -2147483639:
                displayCode = TranslationManager.getString(R.string.result_code_0x80000009);
                break;
            case -2147483646:
                displayCode = TranslationManager.getString(R.string.error_login_refused_due_to_invalid_site_password);
                break;
            case -2147483631: //0x80000011
                displayCode = TranslationManager.getString(R.string.wrong_user_name_or_password);
                break;
            // Small positive codes (11, 15 to 18, and 6 and 8 to 10 further down) sit beside the
            // high-bit codes whose message they share. For example, 16 and 0x80000010 both give
            // the blocked-user text.
            case 11:
            case -2145910782:  //0x80180002
                displayCode = TranslationManager.getString(R.string.error_login_refused_due_to_invalid_site_password);
                break;
            case 15:    // 0x0000000f
                displayCode = TranslationManager.getString(R.string.wrong_user_name_or_password);
                break;
            case 16: // 0x00000010
            case -2147483632: // 0x80000010
                displayCode = TranslationManager.getString(R.string.error_this_user_has_been_blocked_due_to_too_many_incorrect_login_attempts);
                break;
            case 17:     // 0x00000011
                displayCode = TranslationManager.getString(R.string.wrong_user_name_or_password);
                break;
            case 18:     // 0x00000012
            case -2147483640: // 0x80000008
                displayCode = TranslationManager.getString(R.string.error_cannot_login_because_the_master_has_activated_privacy_mode);
                break;
            case -2145779712:  //0x801A0000
            case -2145779711:  //0x801A0001
            case -2145779710:  //0x801A0002
            case -2145779709:  //0x801A0003
                displayCode = TranslationManager.getString(R.string.result_code_0x801A0003_2);
                break;
            case -2147024895:
            case -2147024893:
            case -2147024892:
            case -2147024896:
            case -2147024894:
                displayCode = TranslationManager.getString(R.string.There_was_an_error_playing_this_item);
                break;

            case -2147024890:
            case -2147024888:
            case -2147024889:
            case -2147024887:
                displayCode = TranslationManager.getString(R.string.There_was_an_error_playing_this_item);
                break;

            case -2146959355:
                displayCode = TranslationManager.getString(R.string.error_exceeding_the_amount_of_items_you_can_write_protect);
                break;

            // Not every mapped code is a failure: 0x02090000 yields the item-deleted success text.
            // A caller should therefore not assume the returned text describes an error.
            case 34144256: //0x02090000
                displayCode = TranslationManager.getString(R.string.item_deleted_successfully);
                break;
            case -2146893824:
            case -2146893823:
                displayCode = TranslationManager.getString(R.string.there_was_an_error_deleting_this_item);
                break;
            case 35127296: //0x2180000
                displayCode = TranslationManager.getString(R.string.result_code_0x02180000);
                break;
            case -2146893822:
                displayCode = TranslationManager.getString(R.string.error_you_dont_have_sufficient_rights_to_delete_this_item);
                break;
            case -2146893821:
                displayCode = TranslationManager.getString(R.string.there_was_an_error_deleting_this_item);
                break;
            case -2146893820:
                displayCode = TranslationManager.getString(R.string.error_you_cannot_delete_write_protected_item);
                break;

            case -2147155963:
            case -2147155964:
            case -2147155965:
            case -2147155966:
            case -2147155967:
            case -2147155968:
                displayCode = TranslationManager.getString(R.string.there_was_an_error_retrieving_the_media_list_from_the_camera);
                break;

            case -2147090427:
            case -2147090428:
            case -2147090429:
            case -2147090430:
            case -2147090431:
            case -2147090432:
                displayCode = TranslationManager.getString(R.string.there_was_an_error_downloading_this_item);
                break;

            case -2146828287:
            case -2146828288:
            case -2146762752:
            case -2146762751:
                displayCode = TranslationManager.getString(R.string.there_was_an_error_performing_this_action);
                break;

            case -2146631680:
            case -2146631675:
            case -2146631679:
            case -2146631677:
            case -2146631678:
            case -2146631673:
            case -2146631674:
            case -2146631672:
                displayCode = TranslationManager.getString(R.string.there_was_an_error_adding_the_user);
                break;


            // Codes 8, 9 and 10 all map to the duplicate-user-name text, together with one
            // high-bit code from the add-user range above.
            case 8:
            case 9:
            case 10:
            case -2146631664:
                displayCode = TranslationManager.getString(R.string.error_user_name_already_exists_please_select_different_user_name);
                break;
            case -2146631671:
                displayCode = TranslationManager.getString(R.string.error_you_must_enter_valid_user_name);
                break;
            case 6:
            case -2146631676:
                displayCode = TranslationManager.getString(R.string.error_user_list_is_full);
                break;

            case -2146566142:
            case -2146566143:
            case -2146566144:
            case -2146566141:
                displayCode = TranslationManager.getString(R.string.there_was_an_error_updating_the_user);
                break;
            case -2146566140:
                // This code and -2146631671 in the add-user range both give the same
                // invalid-user-name text.
                displayCode = TranslationManager.getString(R.string.error_you_must_enter_valid_user_name);   // Blank username
                break;

            case -2146500604:
            case -2146500608:
            case -2146500607:
            case -2146500606:
            case -2146500605:
                displayCode = TranslationManager.getString(R.string.there_was_an_error_deleting_the_user);
                break;

            case -2146369536:
                displayCode = TranslationManager.getString(R.string.there_was_an_error_with_updating_the_e_mail_account);
                break;

            case -2146041856:
            case -2146041853:
            case -2146041855:
            case -2146041854:
                displayCode = TranslationManager.getString(R.string.there_was_an_error_retrieving_the_available_user_list);
                break;

            case -2146238464:
            case -2146238463:
            case -2146238460:
            case -2146238462:
            case -2146238461:
                displayCode = TranslationManager.getString(R.string.There_was_an_error_sending_the_panic_request_to_the_control_panel);
                break;

            case -2146238459:
                displayCode = TranslationManager.getString(R.string.error_the_panic_feature_is_not_enabled_in_your_system);
                break;


            case -2146435066:
                displayCode = TranslationManager.getString(R.string.error_the_old_password_is_incorrect);
                break;
            case -2146435067:
            case -2146435069:
            case -2146435071:
            case -2146435070:
            case -2146435072:
                displayCode = TranslationManager.getString(R.string.there_was_an_error_updating_the_camera_settings);
                break;
            case -2146435068:
                displayCode = TranslationManager.getString(R.string.error_the_new_password_should_between_characters);
                break;

            case -2146959357:
            case -2146959359:
            case -2146959360:
            case -2146959358:
            case -2146959356:
                displayCode = TranslationManager.getString(R.string.there_was_an_error_updating_this_item);
                break;

            // Any unlisted code lands here, so a new code shows the general request error until a
            // case for it is added above.
            default:
                displayCode = TranslationManager.getString(R.string.there_was_a_general_error_with_the_request);

        }

        return displayCode;
    }

    /**
     * Looks up a string resource named result_code_ followed by the decimal code and returns its
     * text. When no such resource exists it returns the unknown-request text. Unlike
     * returnDisplayResult, it takes its context from the application singleton, so it needs no
     * caller-supplied context.
     */
    public static String returnIntegerResult(int ResCode) {
        Context context = ApplicationController.getInstance();
        // The default is set first so that every path that finds no resource returns this text.
        String result = TranslationManager.getString(R.string.unknown_request);

        // Negative codes keep their minus sign: -2147483639 becomes result_code_-2147483639. This
        // lookup therefore only matches resources named with the decimal form, not hex-named ones
        // such as result_code_0x80000009 used above.
        String resourceName = "result_code_" + ResCode;
        // getIdentifier resolves the name at run time against this app's package and returns 0
        // when no string resource has that name.
        int resultCodeId = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
        // Found resource ids are positive, so a 0 from getIdentifier leaves the unknown-request
        // default in place.
        if (resultCodeId > 0) {
            // The found string is read straight from the context, not through TranslationManager.
            result = context.getString(resultCodeId);
        }

        return result;
    }
}
