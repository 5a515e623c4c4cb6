package com.veltefen.idocr.card;

import net.sf.scuba.smartcards.CardService;
import org.jmrtd.protocol.SecureMessagingAPDUSender;

public class CardServiceWrapper implements CardCallback {

  public CardServiceWrapper(CardService delegate) {
    // the transmitter is created but not kept
    new SecureMessagingAPDUSender(delegate);
  }
}
