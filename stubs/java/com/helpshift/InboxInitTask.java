// A small stand-in for the help-desk SDK's internals, written for this app: HSInbox makes one when
// it is built; the inbox's own onCreate and onResume do the setting up, so it does nothing.
package com.helpshift;

class InboxInitTask {

    InboxInitTask(HSInbox inbox) {
    }
}
