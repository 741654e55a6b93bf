package com.GALVONEX.CyberSecurityAssistant.viewmodel;

/**
 * Has no members; it carries neither state nor behaviour.
 */
public class HinetOtmViewModelMarker {
}
