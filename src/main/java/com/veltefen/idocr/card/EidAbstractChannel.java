/*
 * Abstract card-channel base that adds nothing to BaseCardService.
 */
package com.veltefen.idocr.card;

public abstract class EidAbstractChannel extends BaseCardService {

}
