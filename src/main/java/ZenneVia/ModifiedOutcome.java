/*
 * Holds one message outcome whose state selects among descriptor codes 36 to 39. encode writes the
 * fields set for that state into list elements. The getters read from the decoded elements, not
 * from the fields. The content setters work only while setInEvent(true) is in effect; setState and
 * setInEvent have no such check.
 */
package ZenneVia;

class ModifiedOutcome extends AmqpValue
{
  private String errorCondition = "";
  private String errorDescription = "";
  private boolean deliveryFailed = false;
  private boolean undeliverableHere = false;
  private String annotations = "";
  private int state = 0;
  private boolean inEvent = false;

  public int getStateCode()
  {
    // Descriptor codes map to state codes: 36 to 39 become 0 to 3, 35 becomes 4, and anything else
    // becomes -1. encode never produces 35.
    switch ((int)getDescriptorCode()) { case 35:
      return 4;
    case 36:
      return 0;
    case 37:
      return 1;
    case 38:
      return 2;
    case 39:
      return 3;
    }
    return -1;
  }

  @Override
  public byte[] encode()
  {
    // States outside 0 to 3 leave the descriptor and elements as they were before super.encode
    // runs.
    switch (this.state)
    {
    case 0:
      setDescriptor(createUlong(36L));
      setFormatCode(LIST0);
      break;
    case 1:
      setDescriptor(createUlong(37L));
      setFormatCode(LIST8);
      setElement(new StringAttribute(this.errorCondition, this.errorDescription), 0);
      break;
    case 2:
      setDescriptor(createUlong(38L));
      setFormatCode(LIST0);
      break;
    case 3:
      setDescriptor(createUlong(39L));
      setFormatCode(LIST8);
      setElement(createBoolean(this.deliveryFailed), 0);
      setElement(createBoolean(this.undeliverableHere), 1);
      // Annotations are optional; a non-empty string must parse as valid JSON or encoding fails
      // with code 202.
      if (!StringUtils.isNullOrEmpty(this.annotations))
      {
        AmqpValue annotationsObject = new AmqpValue();
        annotationsObject.parseJson(this.annotations);
        if (annotationsObject.isValid())
        {
          setElement(annotationsObject, 2);
        }
        else throw new ApiException(202, "Invalid JSON supplied for modified message annotations.");
      }
      
      break;
    }
    return super.encode();
  }

  @Override
  public void reset()
  {
    super.reset();
    this.errorCondition = "";
    this.errorDescription = "";
    this.deliveryFailed = false;
    this.undeliverableHere = false;
    this.annotations = "";
    this.state = 0;
    this.inEvent = false;
  }

  public void setErrorCondition(String errorCondition)
  {
    checkEventState("RejectErrorCondition");
    this.errorCondition = errorCondition;
  }

  public void setErrorDescription(String errorDescription)
  {
    checkEventState("RejectErrorDescription");
    this.errorDescription = errorDescription;
  }

  public void setDeliveryFailed(boolean deliveryFailed)
  {
    checkEventState("ModifiedDeliveryFailed");
    this.deliveryFailed = deliveryFailed;
  }

  public void setUndeliverableHere(boolean undeliverableHere)
  {
    checkEventState("ModifiedUndeliverableHere");
    this.undeliverableHere = undeliverableHere;
  }

  public void setAnnotations(String annotations)
  {
    checkEventState("ModifiedMessageAnnotations");
    this.annotations = annotations;
  }

  public void setState(int state)
  {
    this.state = state;
  }

  public String getErrorCondition()
  {
    // These getters check the decoded descriptor, so a value set through a setter shows up only
    // after encoding and decoding, not straight away.
    if (getStateCode() != 1) return "";
    StringAttribute errorObject = StringAttribute.wrap(getElement(0));
    if (errorObject == null) return "";
    return errorObject.getValue();
  }

  public String getErrorDescription()
  {
    if (getStateCode() != 1) return "";
    StringAttribute errorObject = StringAttribute.wrap(getElement(0));
    if (errorObject == null) return "";
    return errorObject.getLabel();
  }

  public boolean isDeliveryFailed()
  {
    if (getStateCode() != 3) return false;
    // Element 0 holds deliveryFailed and element 1 holds undeliverableHere, matching the order
    // encode writes for state 3.
    return getElement(0).getBoolean();
  }

  public boolean isUndeliverableHere()
  {
    if (getStateCode() != 3) return false;
    return getElement(1).getBoolean();
  }

  public String getAnnotations(boolean allowBinaryValues)
  {
    if (getStateCode() != 3) return "";
    return getElement(2).toJson(allowBinaryValues);
  }

  public void setInEvent(boolean inEvent)
  {
    this.inEvent = inEvent;
  }

  /**
   * propertyName only shapes the error text.
   */
  private void checkEventState(String propertyName)
  {
    if (!this.inEvent)
      throw new ApiException(606, propertyName + " cannot be set outside of the MessageIn event handler.");
  }
}
