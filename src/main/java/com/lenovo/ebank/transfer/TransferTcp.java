/*
 * Moves a file over a TCP byte stream in fixed frames of 8020 bytes. Each frame is a 16-byte
 * big-endian header (data length, frame number, 1-based block ID, block count) followed by up to
 * 8000 file bytes. On the sending side, iSendBufferFile reads one 16000-byte block of the file as
 * two frames, packs each with vPutData2Buffer and writes it with iTcpWrite. On the receiving side,
 * iRevBufferFile reads two frames with iTcpRead, unpacks them with vPutBuffer2Data and writes each
 * frame at the file offset derived from its block ID and frame number, so both ends must use the
 * same constants. A short frame in the last block ends the transfer on both sides.
 */
package com.lenovo.ebank.transfer;

import com.lenovo.ebank.pub.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class TransferTcp {
	//控制每发送或接收次tcp的文件长度
	static int MAX_COMM_SIZE = 8000;
	//控制每读或接收block的文件长度
	static int TRANSFER_BUFFER_SIZE = 16000;	
	/**
	 * Frame size on the wire is 16 header bytes, 8000 data bytes and 4 spare bytes. Both sides
	 * send and expect exactly this many bytes per frame, whatever the data length.
	 */
	static int g_ulReadLen =MAX_COMM_SIZE+20;
	
	/*TCP传送包头*/
	public static class TRANSFER_DATA 
	{
		long ulLen;           /*此次发送、接收长度*/
		long ulNum;           /*本小block序号*/
		long ulStblockID;     /*所属大block序号*/
		long ulBlockNum;      /*大block总数*/
		/**
		 * One byte larger than a frame's payload; only the first ulLen bytes hold file data.
		 */
		byte[] sDataBuf = new byte[MAX_COMM_SIZE+1]; /*文件块*/		
	};
	
	
	  /* 按网络字节序(大端)写入4字节整数 */
	  static void PutNetOrderInt(byte[] pBuffer, int nOffset, long nNumber)
	  {
	      // Splits the value by repeated division and remainder, high byte first: 70000 gives
	      // bytes 0, 1, 17 and 112.
	      long nValue = nNumber;
	      pBuffer[nOffset+0] = (byte)(nValue / (256 * 256 * 256));
	      nValue = nValue % (256 * 256 * 256);
	      pBuffer[nOffset+1] = (byte)(nValue / (256 * 256));
	      nValue = nValue % (256 * 256);
	      pBuffer[nOffset+2] = (byte)(nValue / (256));
	      nValue = nValue % (256);
	      pBuffer[nOffset+3] = (byte)(nValue);
	  }

	
	  /* 按网络字节序(大端)读取4字节整数 */
	  static int GetNetOrderInt(byte[] pBuffer, int nOffset)
	  {
	      int a0 = pBuffer[nOffset+0];
	      int a1 = pBuffer[nOffset+1];
	      int a2 = pBuffer[nOffset+2];
	      int a3 = pBuffer[nOffset+3];
	      Logger.HTLogv(0, new Exception()  ,"0="+a0+",1="+a1+",2="+a2+",3="+a3);
	      // Java bytes are signed, so values -128 to -1 are shifted by 256 into 128 to 255 before
	      // combining; a byte of -64 becomes 192.
	      if (a0 < 0){
	    	  a0 = 256 + a0; }
	      if (a1 < 0){
		      a1 = 256 + a1; }
		  if (a2 < 0){
			  a2 = 256 + a2; }
		  if (a3 < 0){
		      a3 = 256 + a3;}
	      // The sum uses int arithmetic, so a first byte of 128 or more wraps to a negative
	      // result, which the length checks in vPutBuffer2Data and iRevBufferFile reject.
	      return a0 * (256*256*256) +  a1 *(256*256) +  a2 *(256) +   a3 ;
	  }

	/**
	 * Writes the four header fields into bytes 0 to 15 of pBuffer and copies nBuffLen data bytes
	 * after them, so pBuffer must hold at least 16 + nBuffLen bytes.
	 */
	static void vPutData2Buffer(byte[] pBuffer, TRANSFER_DATA pstData, int nBuffLen)
	  {

	      int index = 0;
	      PutNetOrderInt(pBuffer, index, pstData.ulLen);
	      index = index +4;
	      PutNetOrderInt(pBuffer, index, pstData.ulNum);
	      index = index +4;
	      PutNetOrderInt(pBuffer, index, pstData.ulStblockID);
	      index = index +4;
	      PutNetOrderInt(pBuffer, index, pstData.ulBlockNum);
	      index = index + 4;
	      Logger.HTLogv(0, new Exception()  ,"buff len="+nBuffLen);

		  System.arraycopy(pstData.sDataBuf,0,pBuffer,index,nBuffLen);
  	  }

	/**
	 * Reverses vPutData2Buffer: reads the four header fields from bytes 0 to 15, then copies ulLen
	 * data bytes from offset 16.
	 */
	static void vPutBuffer2Data(byte[] pBuffer, TRANSFER_DATA pstData)
	  {
		  int index = 0;
		  pstData.ulLen=GetNetOrderInt(pBuffer, index);

	      Logger.HTLogv(0, new Exception()  ,"pstData.ulLen="+pstData.ulLen);
	      index = index +4;
	      pstData.ulNum=GetNetOrderInt(pBuffer, index);
	      index = index +4;
	      pstData.ulStblockID=GetNetOrderInt(pBuffer, index);
	      index = index +4;
	      pstData.ulBlockNum=GetNetOrderInt(pBuffer, index);
	      index = index +4;

	      // All four header fields are already stored when this check fails and no data is copied,
	      // so the caller must check the length again to reject the frame.
	      if (pstData.ulLen < 0 || pstData.ulLen > MAX_COMM_SIZE
	    		  || index + pstData.ulLen > pBuffer.length) {
	    	  Logger.HTLogv(1, new Exception()  ,"invalid data len="+pstData.ulLen);
	    	  return;
	      }
	      System.arraycopy(pBuffer,index,pstData.sDataBuf,0,(int)pstData.ulLen);
	  }



	/**
	 * Writes the first nSndLen bytes of sBuf in one call and reports nSndLen through ulRealLen[0].
	 * Returns 0 on success and -1 if the stream is null or the write fails; after a failed write
	 * the stream is closed.
	 */
	static int iTcpWrite(OutputStream sOutputStm, int nSndLen, byte[] sBuf,long[] ulRealLen,
			 int iTimeOut) {
		if (sOutputStm == null) {
			Logger.HTLogv(1,new Exception(),"未连接");
			return(-1);   
		}
		 try {
			 sOutputStm.write(sBuf, 0, nSndLen);
			 ulRealLen[0] = nSndLen;
	     }
       catch (IOException e) {
   		Logger.HTLogv(1,new Exception(),"Error2 write socket connection: " + e);
   		try {
   			sOutputStm.close();
			}
		catch(IOException  e1) {
			return -1;
		    }    
   	    return(-1);
		}
       return 0;
	}

	static int iTcpRead(InputStream sInputsock, int iLen, byte[] sBuf, int[] ulRealLen,
								  	 int iTimeOut) {

		int nRet = 0;
		int nRetLen=0;
		// Loops until iLen bytes have arrived, reading into this scratch array and appending each
		// chunk to sBuf at the running offset. The byte count is returned and also kept in
		// ulRealLen[0].
		byte  bRecvNow[] = new byte[iLen];
		Logger.HTLogv(0, new Exception()  , "iTcpRead - " + iLen);
		try{
			while(true){
				nRet = sInputsock.read(bRecvNow,0,iLen-nRetLen);
				Logger.HTLogv(0, new Exception()  , "read nRet=" + nRet);
				// InputStream.read returns -1 at end of stream, which fails the whole call even if
				// part of the frame arrived. A return of 0 happens only when zero bytes are
				// requested, that is when iLen is 0.
				if(nRet<=0){
					if(nRet==0){
						Logger.HTLogv(0, new Exception()  , "nRet =0");
						break;
					}
					else{
						Logger.HTLogv(0, new Exception()  , "tcp read fail="+nRet);
						ulRealLen[0]=-1;
						return(-1);
					 }
				 }
				else{
					Logger.HTLogv(0, new Exception()  , "======read ret "+nRet+" nRetLen="+nRetLen);
					System.arraycopy(bRecvNow,0,sBuf,nRetLen,nRet);
					nRetLen += nRet;
					ulRealLen[0] = nRetLen;
					
					if (nRetLen>=iLen){
						Logger.HTLogv(0, new Exception()  , "nRetLen >= iLen" + "-"+nRetLen+">=" +iLen);
						break;
					}

				}
			}
	       }
        catch (IOException e) {
    		Logger.HTLogv(0, new Exception()  , nRetLen+" Error2 read socket connection: " + e
    				+ " retlen =" +nRetLen);
            // On an I/O error with nothing read, the stream is closed and -1 is returned.
            // Otherwise the partial count is returned, which callers detect by comparing it with
            // iLen.
            if (nRetLen<=0){
            	try {
                    sInputsock.close();
                    return(-1);
  			}
            	catch (IOException e1) {
  				e1.printStackTrace();
  				return(-1);
              }            
            }
    		ulRealLen[0] = nRetLen;
        }
        Logger.HTLogv(0, new Exception(), "iTcpRead Ret "+nRetLen + "nRetLen="+ulRealLen[0]);
        return(nRetLen);
     }

	static int iRevBufferFile(InputStream sInputsock, RandomAccessFile fileWrite,
				 int iChgFlag, int iTimeOut, int[] iFinishFlag){
		int ulRecvTempTimes = 0;
			int ulRecvTempNum = 0;
			int ulReadLen = 0;
			int[] ulReadSockLen = new int[1];
			int ulTempTimes = 0;
			int ulReblockID = 0;
			int iRetCode = 0;
			int iCorrectFlag  = 1;
			byte[] sFileBuf = new byte[g_ulReadLen];
			long nTotalLen = 0;
			TRANSFER_DATA stRead =  new TRANSFER_DATA();
			// A block is TRANSFER_BUFFER_SIZE / MAX_COMM_SIZE = 2 frames. The method returns 0 on
			// success and -1 on failure, and it sets iFinishFlag[0] to 1 when the end-of-file
			// frame arrives.
			ulRecvTempNum = TRANSFER_BUFFER_SIZE/MAX_COMM_SIZE;
			for (ulRecvTempTimes = 0;ulRecvTempTimes<ulRecvTempNum;ulRecvTempTimes++){
				ulReadLen = g_ulReadLen;
				ulReadSockLen[0] = 0;
			   	iRetCode = iTcpRead(sInputsock, ulReadLen, sFileBuf,ulReadSockLen, iTimeOut);
			  
				if (iRetCode < 0){
					Logger.HTLogv(0, new Exception(), "iTcpRead err "+iRetCode);
					// Once iCorrectFlag drops to 0 it stays 0. The remaining iterations still read
					// a frame but skip unpacking and writing, and the method returns -1.
					iCorrectFlag = 0;
				}
				if(iCorrectFlag == 1){
                    vPutBuffer2Data(sFileBuf,stRead);
					Logger.HTLogv(0, new Exception(), "buff to data len "+stRead.ulLen);
                    // A frame counts only if all 8020 bytes arrived; after a short read the header
                    // and data may be incomplete.
                    if(ulReadLen !=ulReadSockLen[0] ) {
                        Logger.HTLogv(1, new Exception()  , "err  readlen="
                                +ulReadLen+" sock len="+ulReadSockLen[0]+" retcode " + iRetCode);
                        iCorrectFlag = 0;
                    }
                    // The length is checked again because vPutBuffer2Data keeps the header when it
                    // rejects a length. ulNum must be 0 or 1 to address one of this block's two
                    // frames.
                    if(iCorrectFlag == 1 && (stRead.ulLen < 0 || stRead.ulLen > MAX_COMM_SIZE
                            || stRead.ulStblockID < 1 || stRead.ulNum < 0
                            || stRead.ulNum >= ulRecvTempNum)) {
                        Logger.HTLogv(1, new Exception()  , "err  len="+stRead.ulLen
                                +" block="+stRead.ulStblockID+" num="+stRead.ulNum);
                        iCorrectFlag = 0;
                    }
                     if(iCorrectFlag == 1){
						 ulReblockID = (int)stRead.ulStblockID;
						 ulTempTimes = (int)stRead.ulNum;
						 try {
							 long pos ;
							 // Offset of the frame in the file: block 3, frame 1 gives 2 * 16000 +
							 // 8000 = 40000.
							 pos = ((ulReblockID -1) * TRANSFER_BUFFER_SIZE +
									 (MAX_COMM_SIZE * ulTempTimes));
							 Logger.HTLogv(0, new Exception(), "seek pos ="+pos);
							 fileWrite.seek(pos);
							 iCorrectFlag = 1;
							 // nTotalLen tracks the end of the last written frame and later
							 // becomes the file length.
							 nTotalLen = pos;
						 }

						 catch (IOException eIo){
							 iCorrectFlag = 0;
							  Logger.HTLogv(1, new Exception(), "seek err  "+eIo);
							  }				 
					}
					if (iCorrectFlag == 1){
					    try {
							fileWrite.write(stRead.sDataBuf,0,(int)stRead.ulLen);
							Logger.HTLogv(0, new Exception(), "write len ="+stRead.ulLen);
					    	nTotalLen = (nTotalLen+stRead.ulLen);
					        	 
				          }
	                    	catch (IOException eIo) {
                                iCorrectFlag = 0;
	                    		Logger.HTLogv(1, new Exception(), "file write err "+eIo);
	                    		break;
	                    		}
				    }
					// A correct frame of the last block shorter than 8000 bytes marks the end of the
					// file. The file is then truncated to the end of that frame: block 2, frame 1,
					// length 500 gives 16000 + 8000 + 500 = 24500.
					if(stRead.ulStblockID == stRead.ulBlockNum &&
							iCorrectFlag == 1){
						if(stRead.ulLen != MAX_COMM_SIZE){
							iFinishFlag[0]  = 1;
				            Logger.HTLogv(1, new Exception(), "接受完毕");
				            try {
				            	fileWrite.setLength(nTotalLen);
				            }
			             catch (IOException e) {
				              e.printStackTrace();
				             }
							// Stops reading after the end frame, which matches the sender
							// returning right after sending it.
							break;
						}
					}
					
				 }
			}
			
			if( iCorrectFlag ==0){
					return(-1);	
			}
		return(0);
		
	}
			 
			 
			 
	static int iSendBufferFile(OutputStream sOutputSocket,RandomAccessFile fileRead ,int iChgFlag, 
				long ulReblockID, long ulBlockNum, int iTimeOut){

			  int iRetCode = 0;
				int iCorrectFlag  = 1;
				boolean bFileEnd = false;
				long   ulSendTempTimes = 0;
				long ulSendTempNum = 0;

				long ulReadLen = 0;

				long[] ulSendLen = new long[1];
				byte[]  sFileBuf = new byte[g_ulReadLen];
				TRANSFER_DATA stSend = new  TRANSFER_DATA();
				Logger.HTLogv(0, new Exception(), "ulReblockID= "+ulReblockID);
				// The sender also splits each block into 2 frames and returns 0 on success,
				// including the early return after the end frame of the last block. It returns -1
				// on any seek, read or write failure.
				ulSendTempNum = TRANSFER_BUFFER_SIZE/MAX_COMM_SIZE;
				    try {
				    	long pos;
				    	// Start of the block: block 1 starts at 0 and block 2 at 16000.
				    	pos = (int)(ulReblockID-1)*TRANSFER_BUFFER_SIZE;
						Logger.HTLogv(0, new Exception(), "pos= "+pos);
				    	fileRead.seek(pos);
					}
                catch (IOException eIo){
					return (-1);

				}
			    stSend.ulStblockID = ulReblockID;
			    stSend.ulBlockNum = ulBlockNum;

				for (ulSendTempTimes = 0; ulSendTempTimes<ulSendTempNum;ulSendTempTimes++){
					try {
						long pos ;
						// The offset is computed from the frame number on each pass: frame 1 of
						// block 2 starts at 16000 + 8000 = 24000.
						pos = (int)((ulReblockID-1)*TRANSFER_BUFFER_SIZE+
								MAX_COMM_SIZE*ulSendTempTimes);
						Logger.HTLogv(0, new Exception(), "read seek= "+pos);
						fileRead.seek(pos);
					}
                    catch (IOException eIo){
						eIo.printStackTrace();
						iCorrectFlag = 0;
						break;
					}
					try {
                        Logger.HTLogv(0, new Exception(), "read file");
						ulReadLen = fileRead.read(stSend.sDataBuf,0,MAX_COMM_SIZE);
						Logger.HTLogv(0, new Exception(), "read len= "+ulReadLen);
					}
                    catch (IOException e) {
						e.printStackTrace();
						Logger.HTLogv(1, new Exception(), "read err ");
						iCorrectFlag = 0;
						break;

					}

					// If end of file is reached at the start of a frame, read returns -1. On the last
					// block an empty frame (ulLen 0) is sent, which the receiver takes as the end of
					// the file; on any other block this is an error.
					if(ulReadLen<0 && stSend.ulStblockID == stSend.ulBlockNum){
						ulReadLen = 0;
					}
					if(ulReadLen<0){
						Logger.HTLogv(1, new Exception(), "read return <=0 ="+ulReadLen);
						iCorrectFlag = 0;
						break;
					}
					// A short read marks the end of the file. On the last block that frame is sent
					// and the method returns at once, so no later frame of the block is sent.
					if(ulReadLen != MAX_COMM_SIZE ){
						bFileEnd  = true;
					}
					stSend.ulLen =ulReadLen;
					stSend.ulNum = ulSendTempTimes;
					vPutData2Buffer(sFileBuf, stSend, (int)ulReadLen);
					if (stSend.ulStblockID == stSend.ulBlockNum &&
					   iCorrectFlag == 1 && bFileEnd == true){
						// Writes the full frame length even when ulLen is smaller; the receiver
						// reads fixed 8020-byte frames and uses ulLen to know how many bytes are
						// data.
						iRetCode = iTcpWrite(sOutputSocket, g_ulReadLen, sFileBuf,
													 ulSendLen, iTimeOut);
						if(iRetCode>=0){
							return(0);
						}
						else{
							iCorrectFlag = 0;
							break;
						}
					}
					// Frames of other blocks, and full frames of the last block, are sent here.
					Logger.HTLogv(0, new Exception(), "send len "+g_ulReadLen);
					iRetCode = iTcpWrite(sOutputSocket, g_ulReadLen, sFileBuf,
					 ulSendLen, iTimeOut);
					if(iRetCode <0)
					{
						iCorrectFlag = 0 ;
						break;
					}
				}
				if (iCorrectFlag ==0)
					return(-1);
				return 0;
            }
}
