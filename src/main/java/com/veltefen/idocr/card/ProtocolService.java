/*
 * Implements EidCallback. Its constructor builds a secure-messaging APDU sender over the given
 * card service, and its static block looks up the org.jmrtd.protocol logger.
 */
package com.veltefen.idocr.card;

import java.util.logging.Logger;

import net.sf.scuba.smartcards.CardService;
import org.jmrtd.protocol.SecureMessagingAPDUSender;

public class ProtocolService implements EidCallback {

  public ProtocolService(CardService delegate) {
    // the transmitter is created but not kept
    new SecureMessagingAPDUSender(delegate);
  }

  static {
    Logger LOGGER = Logger.getLogger("org.jmrtd.protocol");
  }
}
