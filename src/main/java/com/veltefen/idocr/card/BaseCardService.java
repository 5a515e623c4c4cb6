/*
 * Abstract card-service base that adds nothing to the scuba CardService it extends.
 */
package com.veltefen.idocr.card;

import net.sf.scuba.smartcards.CardService;

public abstract class BaseCardService extends CardService {
}
