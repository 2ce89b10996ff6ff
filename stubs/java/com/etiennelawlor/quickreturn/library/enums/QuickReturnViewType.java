// Stand-in for the QuickReturn library's QuickReturnViewType (not served by any registry here).
package com.etiennelawlor.quickreturn.library.enums;

public enum QuickReturnViewType {
    HEADER
}
