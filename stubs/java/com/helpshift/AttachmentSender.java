// A small stand-in for the help-desk SDK's internals, written for this app: the screens only hold
// one; attachments are never sent.
package com.helpshift;

public class AttachmentSender {
}
