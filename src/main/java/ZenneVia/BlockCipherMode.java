/*
 * Implements the block cipher modes of operation on top of an abstract processBlock, which
 * transforms the shared work buffer in place. ECB, CBC, CFB and CFB8 pass the input block by block
 * through work. The CBC and CFB variants start from chain and store their last register back into
 * it, so consecutive calls continue one stream. transform is the entry point: it checks bounds,
 * sends single-block and CTS work to their own paths, pads the input according to the padding
 * setting, and hands the result to processData.
 */
package ZenneVia;

abstract class BlockCipherMode extends BlockCipherBase
{
  protected BlockCipherMode(byte[] iv, int cipherMode, int paddingMode, int inputBlockSize, int tailByteCount, int blockBufferPos)
  {
    super(iv, cipherMode, paddingMode, inputBlockSize, tailByteCount, blockBufferPos);
  }

  @Override
  protected void encryptEcb(byte[] plainBuffer, int startingByte, int inputLength, byte[] destBuffer, int destStart) throws Exception
  {
    while (inputLength > 0)
    {
      // Each pass consumes a full blockSize, so a length that is not a multiple of blockSize would
      // read past the data; transform pads beforehand or rejects such input.
      System.arraycopy(plainBuffer, startingByte, this.work, 0, this.blockSize);
      startingByte += this.blockSize;
      processBlock();
      System.arraycopy(this.work, 0, destBuffer, destStart, this.blockSize);
      destStart += this.blockSize;
      inputLength -= this.blockSize;
    }
  }

  @Override
  protected void encryptCbc(byte[] plainBuffer, int startingByte, int inputLength, byte[] destBuffer, int destStart) throws Exception
  {
    // The register is reloaded from chain, so the first block is XORed with the saved IV or the
    // previous call's last ciphertext block.
    System.arraycopy(this.chain, 0, this.work, 0, this.blockSize);
    while (inputLength > 0)
    {
      int i = 0;
      while (i < this.blockSize)
      {
        // work still holds the previous ciphertext block after processBlock, so XORing the
        // plaintext into it gives the CBC chaining without a separate buffer.
        this.work[i] = (byte)(this.work[i] ^ plainBuffer[(startingByte++)]);
        i++;
      }

      processBlock();

      System.arraycopy(this.work, 0, destBuffer, destStart, this.blockSize);

      destStart += this.blockSize;
      inputLength -= this.blockSize;
    }
    // The final ciphertext block becomes the chain for the next call.
    System.arraycopy(this.work, 0, this.chain, 0, this.blockSize);
  }

  @Override
  protected void encryptCfb(byte[] plainBuffer, int startingByte, int inputLength, byte[] destBuffer, int destStart) throws Exception
  {
    System.arraycopy(this.chain, 0, this.work, 0, this.blockSize);
    while (inputLength > 0)
    {
      processBlock();

      // A final partial block uses only the first toCopy keystream bytes; for example, 20 bytes
      // with blockSize 16 take one full pass and then 4 bytes.
      int toCopy = Math.min(inputLength, this.blockSize);
      for (int i = 0; i < toCopy; inputLength--) {
        // The ciphertext byte is also written back into work, so the next processBlock encrypts
        // the ciphertext as the CFB feedback.
        destBuffer[(destStart++)] = this.work[i] = (byte)(this.work[i] ^ plainBuffer[(startingByte++)]); i++;
      }
    }
    System.arraycopy(this.work, 0, this.chain, 0, this.blockSize);
  }

  @Override
  protected void encryptCfb8(byte[] plainBuffer, int startingByte, int inputLength, byte[] destBuffer, int destStart) throws Exception
  {
    System.arraycopy(this.chain, 0, this.work, 0, this.blockSize);
    byte[] fdbk = new byte[this.blockSize];
    while (inputLength > 0)
    {
      // The register is saved before processBlock overwrites work, because the next register is
      // built from it.
      System.arraycopy(this.work, 0, fdbk, 0, this.blockSize);

      processBlock();

      destBuffer[(destStart++)] = (byte)(this.work[0] ^ plainBuffer[(startingByte++)]);
      inputLength--;

      // The new register is the old one shifted left one byte with the ciphertext byte appended;
      // with blockSize 16, fdbk[1..15] go to work[0..14] and the output byte goes to work[15]. The
      // copy below never touches the last slot, so this assignment survives it.
      this.work[(this.blockSize - 1)] = destBuffer[(destStart - 1)];
      System.arraycopy(fdbk, 1, this.work, 0, this.blockSize - 1);
    }
    System.arraycopy(this.work, 0, this.chain, 0, this.blockSize);
  }

  @Override
  protected void decryptCfb8(byte[] cipherBuffer, int startingByte, int inputLength, byte[] destBuffer, int destStart) throws Exception
  {
    System.arraycopy(this.chain, 0, this.work, 0, this.blockSize);
    byte[] fdbk = new byte[this.blockSize];
    while (inputLength > 0)
    {
      System.arraycopy(this.work, 0, fdbk, 0, this.blockSize);

      processBlock();

      byte entry = (byte)(this.work[0] ^ cipherBuffer[(startingByte++)]);
      // In decryption the feedback is the incoming ciphertext byte, not the recovered plaintext.
      this.work[(this.blockSize - 1)] = cipherBuffer[(startingByte - 1)];
      destBuffer[(destStart++)] = entry;
      inputLength--;

      System.arraycopy(fdbk, 1, this.work, 0, this.blockSize - 1);
    }
    System.arraycopy(this.work, 0, this.chain, 0, this.blockSize);
  }

  @Override
  protected void decryptCfb(byte[] cipherBuffer, int startingByte, int inputLength, byte[] destBuffer, int destStart) throws Exception
  {
    System.arraycopy(this.chain, 0, this.work, 0, this.blockSize);
    while (inputLength > 0)
    {
      processBlock();

      int toCopy = Math.min(inputLength, this.blockSize);

      for (int i = 0; i < toCopy; inputLength--) {
        // The plaintext is computed first, because the next line overwrites work[i] with the
        // ciphertext byte the next block needs.
        byte entry = (byte)(this.work[i] ^ cipherBuffer[(startingByte++)]);
        this.work[i] = cipherBuffer[(startingByte - 1)];
        destBuffer[(destStart++)] = entry;
        i++;
      }

    }

    System.arraycopy(this.work, 0, this.chain, 0, this.blockSize);
  }

  @Override
  protected void processSingleBlock(byte[] plainBuffer, int startingByte, int inputLength, byte[] destBuffer, int destStart) throws Exception
  {
    // work is resized to the input length, so in this path a block may have any length
    // processBlock accepts.
    if ((this.work == null) || (this.work.length != inputLength))
    {
      this.work = new byte[inputLength];
    }
    System.arraycopy(plainBuffer, startingByte, this.work, 0, inputLength);
    processBlock();
    System.arraycopy(this.work, 0, destBuffer, destStart, inputLength);
  }

  @Override
  protected byte[] encryptCts(byte[] plainBuffer, int startingByte, int inputLength)
    throws Exception
  {
    // Sized for the full blocks plus the held-back tail; the trimmed outbuf is what is returned.
    byte[] result = new byte[inputLength + this.tailSize];
    int offset = processFull(plainBuffer, startingByte, inputLength, result, 0);

    // tailSize counts the bytes kept in ctsBuffer; ciphertext stealing needs at least one full
    // block plus more, e.g. blockSize 16 needs tailSize of 17 or more.
    if (this.tailSize <= this.blockSize) throw new Exception("CTS require the plaintext to be longer than one block.");
    byte[] penultBlock = new byte[this.blockSize];
    // The first held-back block is CBC-encrypted into penultBlock, which also advances chain for
    // the next step.
    encryptCbc(this.ctsBuffer, 0, this.blockSize, penultBlock, 0);
    // Bytes past the tail are zeroed so the short final block is padded with zeros before it is
    // encrypted.
    for (int j = this.tailSize; j < this.ctsBuffer.length; j++) this.ctsBuffer[j] = 0;

    byte[] data = new byte[this.blockSize];
    encryptCbc(this.ctsBuffer, this.blockSize, this.blockSize, data, 0);

    byte[] outbuf = new byte[offset + this.tailSize];
    System.arraycopy(result, 0, outbuf, 0, offset);
    System.arraycopy(data, 0, outbuf, offset, data.length);
    // Ciphertext stealing swaps the order: the final block's ciphertext comes first, followed by
    // only the first tailSize - blockSize bytes of penultBlock. With blockSize 16 and tailSize 20,
    // 16 bytes of data are followed by 4 bytes of penultBlock.
    System.arraycopy(penultBlock, 0, outbuf, offset + data.length, this.tailSize - this.blockSize);

    return outbuf;
  }

  @Override
  protected void processStreamMode(byte[] plainBuffer, int startingByte, int inputLength, byte[] destBuffer, int destStart) throws Exception
  {
    while (inputLength > 0)
    {
      // bufferOffset is the position inside the current keystream block and persists between
      // calls; a new keystream block is made only when the previous one is used up.
      if (this.bufferOffset == 0)
      {
        System.arraycopy(this.chain, 0, this.work, 0, this.blockSize);
        processBlock();
      }
      int currentStartingByte = this.bufferOffset;
      int toProcess = this.blockSize - currentStartingByte;
      // Example with blockSize 16: bufferOffset 10 and inputLength 4 use keystream bytes 10 to 13
      // and leave bufferOffset at 14. With inputLength 6 or more, bytes 10 to 15 are used, chain
      // advances, and the offset returns to 0.
      if (toProcess > inputLength)
      {
        toProcess = inputLength;
        this.bufferOffset += toProcess;
      }
      else
      {
        shiftChain(this.chain);
        this.bufferOffset = 0;
      }

      for (int i = currentStartingByte; i < currentStartingByte + toProcess; i++)
      {
        destBuffer[(destStart++)] = (byte)(this.work[i] ^ plainBuffer[(startingByte++)]);
      }

      inputLength -= toProcess;
    }
  }

  protected abstract void processBlock() throws Exception;

  @Override
  public byte[] transform(byte[] plainBuffer, int offset, int length) throws Exception
  {
    // Only the upper bound is checked; negative offset or length fall through to the array copies.
    if (offset + length > plainBuffer.length) throw new Exception("Offset and length combination goes beyond bounds of array.");
    byte[] paddedData = plainBuffer;
    if (this.singleBlock)
    {
      byte[] destBuffer = new byte[length];
      processSingleBlock(plainBuffer, offset, length, destBuffer, 0);
      return destBuffer;
    }
    if (this.mode == 5)
    {
      return encryptCts(plainBuffer, offset, length);
    }

    int remainder = length % this.blockSize;
    // Padding 1 with an unaligned length is rejected, except in modes 3, 4 and 6, which work on
    // byte counts instead of whole blocks.
    if ((this.mode != 3) && 
      (remainder > 0) && (this.padding == 1) && 
      (this.mode != 4) && (this.mode != 6))
    {
      throw new Exception("Length is not a multiple of InputBlockSize and Padding is set to None.");
    }

    if ((this.padding != 1) && (this.mode != 3))
    {
      // a full block of padding is added when the length is already aligned
      int pad = this.blockSize - length % this.blockSize;
      // pad is always between 1 and blockSize: length 20 with blockSize 16 gives 12, and length 32
      // gives 16.
      if (pad > 0)
      {
        byte[] writeBuffer = new byte[length + pad];
        System.arraycopy(plainBuffer, offset, writeBuffer, 0, length);
        byte padValue = 0;
        switch (this.padding)
        {
        case 2:
        case 4:
        case 5:
          padValue = (byte)pad;
          break;
        case 3:
          padValue = 0;
        }
        byte[] iso10126Pad = null;
        if (this.padding == 5)
        {
          if (!EmptyBytes.allowDeprecatedCiphers)
          {
            throw new ApiException(702, "ISO10126 is deprecated.");
          }
          iso10126Pad = CryptoUtils.randomBytes(this.blockSize);
        }
        for (int j = length; j < length + pad; j++)
        {
          // The last byte is always padValue. Padding 4 fills the rest with zeros, padding 5 with
          // random bytes, and the other codes repeat padValue; for example, padding 2 with pad 12
          // writes twelve bytes of value 12.
          writeBuffer[j] = ((j >= length + pad - 1) ? padValue : (this.padding == 4) ? 0 : (this.padding == 5) ? iso10126Pad[(j % this.blockSize)] : padValue);
        }

        paddedData = writeBuffer;
        offset = 0;
        length += pad;
      }

    }

    byte[] destBuffer = new byte[length];
    processData(paddedData, offset, length, destBuffer, 0);
    return destBuffer;
  }
}
