// Stand-in for the dialog library's action button kinds.
package com;

public enum DialogButton {
    POSITIVE,
    NEGATIVE
}
