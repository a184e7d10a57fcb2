package com.lenovo.ebank.pub;

/** SopIntf 接口调用样例
  */

public class SopSample
{

    // 通信调用，经 SopIntf.tpCall 与 SOP 主机通信，返回应答的长度，失败为负数
    static int tpCall(byte[] sendbuf, int sendlen, byte[] recvbuf, int recvlen)
    {
        return SopIntf.tpCall(sendbuf, sendlen, recvbuf, recvlen);
    }
    
	/**
	 * 调用form 11位存款帐户的基本信息
	 * 非明细注册，写数据在后，读数据在后
	 */
	public static void sample00()
	{
		int i,size;       // 明细的行数
		SopIntf sop = new SopIntf();
		String sMapName = "O02041";

	    
		// 表单：系统标准的输入域，必须设定
		sop.put(null, "PDSBNO", "1001");
		// Standard fields are put with a null map name instead of the transaction map.
		sop.put(null, "PDUSID", "900062");

		// 表单：交易的输入域
		sop.put(sMapName, "PDTRMD" , "1");
		sop.put(sMapName, "PDQTDT" , "20040618");
		sop.put(sMapName, "PDQTLS" , "000000123456");
		// 设定分页查询的相关信息
		byte[] page ={(byte) 0xff,(byte) 0xff};
		// Both offset fields are given the same two-byte array.
		sop.put(sMapName, "PDOFF1" , page);
		sop.put(sMapName, "PDOFF2" , page);
		
		sop.put(sMapName, "ZHJNZL", "1");
		sop.put(sMapName, "ZHJHAO", "420102198001011234");

		// 分页查询
		sop.put(sMapName, "QISHBS", "1");
		sop.put(sMapName, "CXUNBS", "10");

		// 执行form的查询交易
		if ( sop.exec(sMapName) )
        {
			// The reply is read from a different map than the request: O02041 goes out, while
			// O02042 with detail F02041 is read back.
			sMapName = "O02042";
			String sMingXiName = "F02041";
			
			// The row count drives the loop below, so every array fetched with getStrs must hold
			// at least size entries or indexing past its end throws.
			size = sop.getSize(sMapName, sMingXiName);
			System.out.println(sMingXiName + "=" + size);

			// 取明细数据
			String[] KEHHAO = sop.getStrs(sMapName , sMingXiName , "KEHHAO");
			String[] GERZWM = sop.getStrs(sMapName , sMingXiName , "GERZWM");
			String[] ZHJNZL = sop.getStrs(sMapName , sMingXiName , "ZHJNZL");
			String[] ZHJHAO = sop.getStrs(sMapName , sMingXiName , "ZHJHAO");
			
			// 逐行显示明细数据
			for (i = 0 ; i < size; i++)
				System.out.println("Row[" + i + "]:"
									+ "KEHHAO:GERZWM:ZHJNZL:ZHJHAO="
									+ KEHHAO[i] + "-"
									+ GERZWM[i] + "-"
									+ ZHJNZL[i] + "-"
									+ ZHJHAO[i]);
        }

		// 显示失败信息
        else
        	System.out.println("Error: 0" + sop.errcode + "-" + sop.errmsg);
	}

	/**
	 * 调用form 11位存款帐户的基本信息
	 * 明细注册，写数据在前，读数据在前
	 */
	public static void sample1()
	{
		int i,size;       // 明细的行数
		SopIntf sop = new SopIntf();
		String sMapName = "O15041";

		// 表单：注册点的步骤跟踪，必须设定
		/** 变量中文说明 TPU_StepTrcd 非明细表变量 底盘 交易步骤跟踪
			变量英文说明 TPU_StepTrcd Strings AllPktNullTrcded 基础框架-交易步骤跟踪
			变量长度 4 变量是否是数组 否 
			变量类型 交易变量描述 
		  /**/
		sop.put(sMapName, "TPU_StepTrcd", "5745");
		
		// 表单：系统标准的输入域，必须设定
		/** 变量中文说明 PDSBNO 非明细表变量 底盘 地区号
			变量英文说明 PDSBNO Character KeyGen 基础框架-地区号
			变量长度 4 变量是否是数组 否 
			变量类型 交易变量描述 
		  /**/
		sop.put(null, "PDSBNO", "3100");
		/** 变量中文说明 PDUSID 非明细表变量 底盘 柜员代号
			变量英文说明 PDUSID Character Pre_Branch 基础框架-柜员代号
			变量长度 6 变量是否是数组 否 
			变量类型 交易变量描述 
		  /**/
		sop.put(null, "PDUSID" , "310028");
		
		// 明细表单的报文流水，固定顺序为 PDTRMD、PDQTDT、PDQTLS
		// 表单交易的加密、校验信息，固定顺序为 SYMACFLG、SYPINFLG、SYMACJGH
		// 报文要求的加密校验信息，固定顺序为 SYMACFLG、SYPINFLG、SYBAWMAC
		/** 变量中文说明 PDTRMD 非明细表变量 底盘 界面操作类型
			变量英文说明 PDTRMD Integer Trmd 基础框架-界面操作类型
			变量长度 1 变量是否是数组 否 
			变量类型 交易变量描述 界面操作类型
		  第一次或全量操作为'1'<BR> 翻页操作为'2'<BR> 增量操作为'3' <BR> 第一次或全量向后翻页操作为'4' <BR> 增量向后翻页操作为'5' <BR> 保留码'6'-'9' <BR>
		  /**/
		sop.put(sMapName, "PDTRMD" , "1");
		/** 变量中文说明 PDQTDT 非明细表变量 底盘 登陆日期
			变量英文说明 PDQTDT Character AcctDate 基础框架-登陆日期
			变量长度 8 变量是否是数组 否 
			变量类型 交易变量描述 
		  /**/
		sop.put(sMapName, "PDQTDT" , "20040618");
		/** 变量中文说明 PDQTLS 非明细表变量 底盘 报文流水
			变量英文说明 PDQTLS Character GlobLogN 基础框架-报文流水
			变量长度 12 变量是否是数组 否 
			变量类型 交易变量描述 
		  /**/
		sop.put(sMapName, "PDQTLS" , "000000123456");
		/** 变量中文说明 SYMACFLG 非明细表变量 底盘 交易是否要求加密、校验
			变量英文说明 SYMACFLG Integer PktAttribu_O 基础框架-交易是否要求加密、校验
			变量长度 1 变量是否是数组 否 
			变量类型 交易变量描述 
		  /**/
		sop.put(null, "SYMACFLG", "0");
		/** 变量中文说明 SYPINFLG 非明细表变量 底盘 交易是否要求加密、校验
			变量英文说明 SYPINFLG Integer Pkt_Pkst_BPack 基础框架-交易是否要求加密、校验
			变量长度 1 变量是否是数组 否 
			变量类型 交易变量描述 
		  /**/
		sop.put(null, "SYPINFLG", "0");
		/** 变量中文说明 SYMACJGH 非明细表变量 底盘 密钥节点号
			变量英文说明 SYMACJGH Decimal PktAttribuK_O 基础框架-密钥节点号
			变量长度 4 变量是否是数组 否 
			变量类型 交易变量描述 
		  /**/
		sop.put(null, "SYMACJGH", "1234");
		/** 变量中文说明 SYBAWMAC 非明细表变量 底盘 报文MAC码
			变量英文说明 SYBAWMAC Character PktMAC0_O 基础框架-报文MAC码
			变量长度 16 变量是否是数组 否 
			变量类型 交易变量描述 
		  /**/
		sop.put(null, "SYBAWMAC", "1234567887654321");
				
		// 表单：交易的输入域
		/** 变量中文说明 PDOFF1 非明细表变量 底盘 起始偏移
			变量英文说明 PDOFF1 ByteArray1 integer OldRowGetNxtNRows 基础框架-起始偏移
			变量长度 2 变量是否是数组 否 
			变量类型 交易变量描述 计算起始行的偏移量
		  /**/
		byte[] buf = {(byte)0xFF,(byte)0xFF};
		sop.put(sMapName, "PDOFF1" , buf);
		/** 变量中文说明 PDOFF2 非明细表变量 底盘 中止偏移
			变量英文说明 PDOFF2 ByteArray2 integer OldRowGetNxtNRows 基础框架-中止偏移
			变量长度 2 变量是否是数组 否 
			变量类型 交易变量描述 计算末尾行的偏移量
		  /**/
		sop.put(sMapName, "PDOFF2" , buf);
		
		/** 变量中文说明 CHAXLX 非明细表变量 底盘 查询类型
			变量英文说明 CHAXLX Character SelectType_O 基础框架-查询类型
			变量长度 1 变量是否是数组 否 
			变量类型 交易变量描述 
		  /**/
		sop.put(sMapName, "CHAXLX", "1");
		/** 变量中文说明 KHZHLX 非明细表变量 底盘 开户证件种类
			变量英文说明 KHZHLX Character OpenCardClas 基础框架-开户证件种类
			变量长度 1 变量是否是数组 否 
			变量类型 交易变量描述 
		  /**/
		sop.put(sMapName, "KHZHLX", "1");
		/** 变量中文说明 KEHHAO 非明细表变量 底盘 客户号
			变量英文说明 KEHHAO Character CustCode 基础框架-客户号
			变量长度 16 变量是否是数组 否 
			变量类型 交易变量描述 
		  /**/
		sop.put(sMapName, "KEHHAO", "");
		/** 变量中文说明 CHAXMM 非明细表变量 底盘 查询密码
			变量英文说明 CHAXMM Character SelectPasw 基础框架-查询密码
			变量长度 6 变量是否是数组 否 
			变量类型 交易变量描述 
		  /**/
		sop.put(sMapName, "CHAXMM", "");
		/** 变量中文说明 KEHUZH 非明细表变量 底盘 9号客户账号
			变量英文说明 KEHUZH Character CustAcctN9 基础框架-9号客户账号
			变量长度 19 变量是否是数组 否 
			变量类型 交易变量描述 
		  /**/
		sop.put(sMapName, "KEHUZH", "6226620101000000026");
        /** 变量中文说明 HUOBDH 非明细表变量 底盘 货币代号
            变量英文说明 HUOBDH Character CurrCode 基础框架-货币代号
            变量长度 2 变量是否是数组 否 
          /**/
        sop.put(sMapName, "HUOBDH", "00");
        /** 变量中文说明 CHUIBZ 非明细表变量 底盘 传汇标志
            变量英文说明 CHUIBZ Character CuChaRaF 基础框架-传汇标志
            变量长度 1 变量是否是数组 否 
          /**/
        sop.put(sMapName, "CHUIBZ", "0");
        /** 变量中文说明 QISHBS 非明细表变量 底盘 起始标识
            变量英文说明 QISHBS Character FlagNextN 基础框架-起始标识
            变量长度 1 变量是否是数组 否 
          /**/
        sop.put(sMapName, "QISHBS", "1");
        /** 变量中文说明 CXUNBS 非明细表变量 底盘 查询笔数
            变量英文说明 CXUNBS Decimal SelectNums 基础框架-查询笔数
            变量长度 4 变量是否是数组 否 
          /**/
        sop.put(sMapName, "CXUNBS", "10");
        /** 变量中文说明 ZHHUXZ 非明细表变量 底盘 账户性质
            变量英文说明 ZHHUXZ Character AcctOwnAtt 基础框架-账户性质
            变量长度 4 变量是否是数组 否 
          /**/
        sop.put(sMapName, "ZHHUXZ", "0001");

        // 执行form的查询交易
		if ( sop.exec(sMapName) )
        {
            String BISHUU , GERZWM;
            
			// The reply is read from O15042 with detail F1504, not from the request map O15041.
			sMapName = "O15042";
			String sMingXiName = "F1504";
			
			// BISHUU and GERZWM are single fields of the reply map, read apart from the F1504
			// detail rows.
			BISHUU = sop.getStr(sMapName , "BISHUU");
			GERZWM = sop.getStr(sMapName , "GERZWM");
			// The row count drives the loop below, so each detail array must hold at least size
			// entries.
			size = sop.getSize(sMapName, sMingXiName);
			System.out.println("BISHUU:GERZWM:F1504=" + BISHUU + "-" + GERZWM + "-" + size);


			// 取明细数据
			String[] KEHUZH = sop.getStrs(sMapName , sMingXiName , "KEHUZH");
			String[] ZHANGH = sop.getStrs(sMapName , sMingXiName , "ZHANGH");
			String[] ZHHUYE = sop.getStrs(sMapName , sMingXiName , "ZHHUYE");
			String[] KAIHRQ = sop.getStrs(sMapName , sMingXiName , "KAIHRQ");
			
			// 逐行显示明细数据
			for (i = 0 ; i < size; i++)
				System.out.println("Row[" + i + "]:"
									+ "KEHUZH:ZHANGH:ZHHUYE:KAIHRQ="
									+ KEHUZH[i] + "-"
									+ ZHANGH[i] + "-"
									+ ZHHUYE[i] + "-"
									+ KAIHRQ[i]);
        }

		// 显示失败信息
        else
        	System.out.println("Error: 1" + sop.errcode + "-" + sop.errmsg);
	}

	/**
	 * 调用form 行内存款帐户信息
	 * 明细注册，写数据在前，读数据在后
	 */
	public static void sample2()
	{
		int i,size;       // 明细的行数
		SopIntf sop = new SopIntf();
		String sMapName = "O15041";

		// 表单：系统标准的输入域，必须设定
		sop.put(null, "PDSBNO", "1001");
		sop.put(null, "PDUSID" , "900062");

		// 明细表单的报文流水，固定顺序为 PDTRMD、PDQTDT、PDQTLS
		sop.put(sMapName, "PDTRMD" , "1");
		sop.put(sMapName, "PDQTDT" , "20040618");
		sop.put(sMapName, "PDQTLS" , "000000123456");

		// 表单：交易的输入域
		byte[] page ={(byte) 0xff,(byte) 0xff};
		// Both offset fields are given the same two-byte array.
		sop.put(sMapName, "PDOFF1" , page);
		sop.put(sMapName, "PDOFF2" , page);
		
		sop.put(sMapName, "CHAXLX", "1");
		sop.put(sMapName, "HUOBDH", "00");
		sop.put(sMapName, "ZHHUXZ", "0000");
		sop.put(sMapName, "KEHHAO", "1000000233");
		sop.put(sMapName, "KHZHLX", "0");

		sop.put(sMapName, "QISHBS", "1");
		sop.put(sMapName, "CXUNBS", "10");

        // 写入发送缓冲区，经 tpCall 通信后从接收缓冲区读取
        int sndlen=10*1024;
        int rlen=0;
        byte[] sndbuf = new byte[sndlen];
        byte[] rcvbuf = new byte[10240];

		// Request fields are written into sndbuf, limited to its length sndlen.
		int wrtlen = sop.convertPoolToSop(sndbuf, sndlen, sMapName);
		// The pool is emptied after the request is written, so the fields read below come from
		// what is converted back in, not from the request just sent.
		sop.clear();
		rlen = tpCall( sndbuf, wrtlen, rcvbuf, rcvbuf.length);

		// Reply fields are read only when conversion from rcvbuf reports success; otherwise
		// errcode and errmsg are printed.
		if ( sop.convertSopToPool(rcvbuf, rlen) )
        {
            String BISHUU , GERZWM;
            
			sMapName = "O15042";
			String sMingXiName = "F1504";
			
			// BISHUU and GERZWM are single fields of the reply map, read apart from the F1504
			// detail rows.
			BISHUU = sop.getStr(sMapName , "BISHUU");
			GERZWM = sop.getStr(sMapName , "GERZWM");
			size = sop.getSize(sMapName, sMingXiName);
			System.out.println("BISHUU:GERZWM:F1504=" + BISHUU + "-" + GERZWM + "-" + size);


			// 取明细数据
			String[] KEHUZH = sop.getStrs(sMapName , sMingXiName , "KEHUZH");
			String[] ZHANGH = sop.getStrs(sMapName , sMingXiName , "ZHANGH");
			String[] ZHHUYE = sop.getStrs(sMapName , sMingXiName , "ZHHUYE");
			String[] KAIHRQ = sop.getStrs(sMapName , sMingXiName , "KAIHRQ");
			
			// 逐行显示明细数据
			for (i = 0 ; i < size; i++)
				System.out.println("Row[" + i + "]:"
									+ "KEHUZH:ZHANGH:ZHHUYE:KAIHRQ="
									+ KEHUZH[i] + "-"
									+ ZHANGH[i] + "-"
									+ ZHHUYE[i] + "-"
									+ KAIHRQ[i]);
        }

		// 显示失败信息
        else
        	System.out.println("Error: 2" + sop.errcode + "-" + sop.errmsg);
	}

	/**
	 * 调用form 贷款卡二维码计算
	 * 明细注册，写数据在前，读数据在后
	 */
	public static void sample3()
	{
		SopIntf sop = new SopIntf();
		String sMapName = "O68011";

		// 表单：系统标准的输入域，必须设定
		sop.put(null, "PDSBNO", "1001");
		sop.put(null, "PDUSID" , "900062");

		// 明细表单的报文流水，固定顺序为 PDTRMD、PDQTDT、PDQTLS
		sop.put(sMapName, "PDTRMD" , "1");
		sop.put(sMapName, "PDQTDT" , "20040618");
		sop.put(sMapName, "PDQTLS" , "000000123456");

		// 表单：交易的输入域
		byte[] page ={(byte) 0xff,(byte) 0xff};
		sop.put(sMapName, "PDOFF1" , page);
		sop.put(sMapName, "PDOFF2" , page);
		
		sop.put(sMapName, "KAZHHM", "12345");
		sop.put(sMapName, "KAZHDZ", "12345");
		sop.put(sMapName, "XIYZXZ", "1");

		String[] invName = new String[3];
		String sMingXiName = "F68011";
		String[] outName = new String[1];
		
		// 给设定的明细注册点赋值
		invName[0] = "123";
		invName[1] = "456";
		invName[2] = "789";
		outName[0] = "12345";
		// Each detail field takes one entry per row, so F68011 gets three rows here and F68012
		// one.
		sop.put(sMapName, sMingXiName, "HUOWMS", invName);
		sop.put(sMapName, "F68012", "YITJDJ", outName);

		// 调用exec 交易内存通信
		if ( sop.exec(sMapName) )
        {
            String GUIYLS, XIYZBH, BAOZWJ;
            
			// Results come from O68012, a different map than the O68011 request.
			sMapName = "O68012";
			
			// 取单据数据
			GUIYLS = sop.getStr(sMapName , "GUIYLS");
			XIYZBH = sop.getStr(sMapName , "XIYZBH");
			BAOZWJ = sop.getStr(sMapName , "BAOZWJ");
			
			System.out.println("GUIYLS:XIYZBH:BAOZWJ=" + GUIYLS + "-"
									+ XIYZBH + "-"
									+ BAOZWJ );
        }

		// 显示失败信息
        else
        	System.out.println("Error: 3" + sop.errcode + "-" + sop.errmsg);
	}

	/**
	 * 调客户资料查询交易
	 */
	public static void sample4()
	{
		SopIntf sop = new SopIntf();
		String sMapName = "O01031";

		// 表单：系统标准的输入域，必须设定
		sop.put(null, "PDSBNO", "1001");
		sop.put(null, "PDUSID" , "900062");

		// 明细表单的报文流水，固定顺序为 PDTRMD、PDQTDT、PDQTLS
		sop.put(sMapName, "PDTRMD" , "1");
		sop.put(sMapName, "PDQTDT" , "20040618");
		sop.put(sMapName, "PDQTLS" , "000000123456");

		// 表单：交易的输入域
		byte[] page ={(byte) 0xff,(byte) 0xff};
		sop.put(sMapName, "PDOFF1" , page);
		sop.put(sMapName, "PDOFF2" , page);

		sop.put(sMapName, "CHAXLX", "1");

		// 执行form的查询交易
		if ( sop.exec(sMapName) )
        {
            String GUIYLS, YNGYJG, KEHZWM, KEHHAO;
            
			// The reply spans two maps: teller fields come from O01032 and customer fields from
			// O01033.
			sMapName = "O01032";
			
			// 取单据数据
			/** 变量中文说明 GUIYLS 非明细表变量 底盘 柜员流水号
				变量英文说明 GUIYLS Character MaxTellFlow 基础框架-柜员流水号
				变量长度 6 变量是否是数组 否 
				变量类型 交易变量描述 
			  /**/
			GUIYLS = sop.getStr(sMapName , "GUIYLS");
			/** 变量中文说明 YNGYJG 非明细表变量 底盘 营业机构
				变量英文说明 YNGYJG Character Pre_Branch 基础框架-营业机构
				变量长度 6 变量是否是数组 否 
				变量类型 交易变量描述 
			  /**/
			YNGYJG = sop.getStr(sMapName , "YNGYJG");
			
			System.out.println("GUIYLS:YNGYJG=" + GUIYLS + "-"
									+ YNGYJG);

			// Customer fields are in a second reply map, read after the first.
			sMapName = "O01033";
			
			// 取客户资料数据
			/** 变量中文说明 KEHZWM 非明细表变量 底盘 客户中文名
				变量英文说明 KEHZWM Character RepealRule 基础框架-客户中文名
				变量长度 20 变量是否是数组 否 
				变量类型 交易变量描述 
			  /**/
			KEHZWM = sop.getStr(sMapName , "KEHZWM");
			/** 变量中文说明 KEHHAO 非明细表变量 底盘 客户号
				变量英文说明 KEHHAO Character CustCode 基础框架-客户号
				变量长度 16 变量是否是数组 否 
				变量类型 交易变量描述 
			  /**/
			KEHHAO = sop.getStr(sMapName , "KEHHAO");
			
			System.out.println("KEHZWM:KEHHAO=" + KEHZWM + "-"
									+ KEHHAO );

            // 取单据的打印属性
            byte[] pa = sop.getAttrib(sMapName , null , "KEHZWM");
            if ( pa != null )
            	System.out.println("KEHZWM print attri[ROW:COL:MOD]="
            		+ pa[0] + "-"  + pa[1] + "-"  + pa[2] );

            pa = sop.getAttrib(sMapName , null , "KEHHAO");
            if ( pa != null )
            	System.out.println("KEHHAO print attri[ROW:COL:MOD]="
            		+ pa[0] + "-"  + pa[1] + "-"  + pa[2] );
        }

		// 显示错误信息
        else
        	System.out.println("Error: 4" + sop.errcode + "-" + sop.errmsg);
	}

	public static void sample5()
	{
		SopIntf sop = new SopIntf();
		sop.put(null, "TPU_RETCODE", "ERR0003");
		sop.put(null, "TPU_RETMSG", "asdadadadasdasdasd");
		int res = 0;
		String[] inmap = {"O01101"};
		byte[] buffer = new byte[8192];
		// The return value is the packet length, positive on success; that same length is then
		// handed to convertPktToPool.
		if ( (res = sop.convertPoolToPktServer(buffer, inmap)) >0 )
	    {
			System.out.println("SUCCESS"+"zhangsan["+new String(buffer)+"]");
	    } else {
	    	System.out.println("FAIL"+"zhangsan"+inmap);
	    }
		// Here 0 means success, unlike the positive length expected from the writer above; res is
		// passed even when the write step did not return a positive length.
		if (sop.convertPktToPool(buffer, res) == 0)

	    {
			System.out.println("张三测试 成功");
	    } else{
	    	System.out.println("FAIL"+new String(buffer));
	    }
		
	}
	
	public static void sample6()
	{
		SopIntf sop = new SopIntf();
		String sMapName = "O02041";
		// 表单：系统标准的输入域，必须设定
		sop.put(null, "PDSBNO", "1001");
		sop.put(null, "PDUSID", "900062");

		// 表单：交易的输入域
		sop.put(sMapName, "PDTRMD" , "1");
		sop.put(sMapName, "PDQTDT" , "20040618");
		sop.put(sMapName, "PDQTLS" , "000000123456");

		// 设定分页查询的相关信息
		byte[] page ={(byte) 0xff,(byte) 0xff};
		sop.put(sMapName, "PDOFF1" , page);
		sop.put(sMapName, "PDOFF2" , page);
		
		sop.put(sMapName, "ZHJNZL", "1");
		sop.put(sMapName, "ZHJHAO", "420102198001011234");

		String[] invName = new String[3];
		String sMingXiName = "F02041";
		String[] invName2 = new String[3];
		
		// 给设定的明细注册点赋值
		invName[0] = "12345";
		invName[1] = "23456";
		invName[2] = "34567";
		invName2[0] = "000000";
		invName2[1] = "999999";
		invName2[2] = "888888";
		
		sop.put(sMapName, sMingXiName, "KEHHAO", invName);
		sop.put(sMapName, sMingXiName, "ZHJHAO", invName2);

		String[] inmap = { "O02041"};
		String sMapName2 = "O02041";
		byte[] buffer = new byte[8192];
		int res=0;
		// The return value is the written length, positive on success; the read-back below is
		// given that length and the same map name.
		if ( (res = sop.convertPoolToPkt(buffer, inmap)) >0 )
	    {
			System.out.println("SUCCESS6"+res);
	    } else {
	    	System.out.println("FAIL6"+inmap);
	    }
		// Success is signalled by 0 here, not by a length.
		if ((sop.convertPktToPoolServer(buffer, res,sMapName2)) == 0)

	    {
			System.out.println("SUCCESS66"+res);
	    } else{
	    	System.out.println("FAIL66"+res);
	    }
		
	}


	
	/**
	 * 调用form 11位存款帐户的基本信息
	 * 表单内存中有多个map
	 */
	public static void sampleMulInputObj()
	{
		int i,size;       // 明细的行数
		SopIntf sop = new SopIntf();
		String sMapName;

	    
		// 表单：系统渠道号，必须设定
		sop.put(null, "SYQUDAOO", "00");
		// 表单：系统标准的输入域，必须设定
		sop.put(null, "PDSBNO", "1001");
		sop.put(null, "PDUSID" , "900062");

		// 表单：交易的输入域
		sMapName = "O02041";
		sop.put(sMapName, "PDTRMD" , "1");
		sop.put(sMapName, "PDQTDT" , "20040618");
		sop.put(sMapName, "PDQTLS" , "000000123456");

		sop.put(sMapName, "ZHJNZL", "1");
		sop.put(sMapName, "ZHJHAO", "420102198001011234");

		sop.put(sMapName, "QISHBS", "1");
		sop.put(sMapName, "CXUNBS", "10");

		// 调用不同输入object，并对同一个永远注册点赋值，则后被覆盖
		sMapName = "O02048";
		sop.put(sMapName, "ZHJNZL", "1");
		sop.put(sMapName, "ZHJHAO", "420102198001011234");
		sop.put(sMapName, "QISHBS", "1");

		// Switches back to the first map so the detail rows and the conversion below are tied to
		// O02041 rather than O02048.
		sMapName = "O02041";

		String[] invName = new String[3];
		String sMingXiName = "F02041";
		
		// 给设定的明细注册点赋值
		invName[0] = "123";
		invName[1] = "456";
		invName[2] = "789";
		
		sop.put(sMapName, sMingXiName, "HUOWMS", invName);

		// 调用tpCall 交易内存通信, 输出返回码
        int wrtlen;
        int sndlen=10*1024;
        int rcvlen=10*1024;
        int rlen=0;
        byte[] sndbuf = new byte[sndlen];
        byte[] rcvbuf = new byte[rcvlen];

		wrtlen = sop.convertPoolToSop(sndbuf, sndlen, sMapName);
		sop.clear();

        // The send length is wrtlen, the byte count convertPoolToSop returned, not the full
        // 10240-byte buffer; rlen is the reply's length, negative when the call failed.
        rlen = tpCall( sndbuf, wrtlen, rcvbuf, rcvlen);
        sop.convertSopToPool(rcvbuf, rlen);

        if ( rlen < 0 )
        {
            System.out.println("tpCall Error [" + rlen + "]"  );
        }

        String TPU_RETCODE, TPU_RETMSG;
        
        TPU_RETCODE = sop.getStr(null , "TPU_RETCODE");
        TPU_RETMSG = sop.getStr(null , "TPU_RETMSG");
        
        // Only this exact return code counts as success; any other value falls through to printing
        // the code and message.
        if (TPU_RETCODE.equals("AAAAAAA"))
        {
			sMapName = "O02042";
			String sMingXiName2 = "F02042";
			
			sop.getStr(sMapName , "BISHUU");
			sop.getStr(sMapName , "GERZWM");
			// The reply detail is F02042, not the F02041 detail that was sent; its row count
			// bounds the loop below.
			size = sop.getSize(sMapName, sMingXiName2);


			// 取明细数据
			String[] KEHUZH = sop.getStrs(sMapName , sMingXiName2 , "KEHUZH");
			String[] ZHANGH = sop.getStrs(sMapName , sMingXiName2 , "ZHANGH");
			String[] ZHHUYE = sop.getStrs(sMapName , sMingXiName2 , "ZHHUYE");
			String[] KAIHRQ = sop.getStrs(sMapName , sMingXiName2 , "KAIHRQ");
			
			// 逐行显示明细数据
			for (i = 0 ; i < size; i++)
				System.out.println("Row[" + i + "]:"
									+ "KEHUZH:ZHANGH:ZHHUYE:KAIHRQ="
									+ KEHUZH[i] + "-"
									+ ZHANGH[i] + "-"
									+ ZHHUYE[i] + "-"
									+ KAIHRQ[i]);
        }
        
        // 显示错误信息
        else{
        	System.out.println("交易失败" + "!!!");
        	System.out.println("错误码"	  + "\t---[" + TPU_RETCODE + "]");
        	System.out.println("错误信息" + "\t---[" + TPU_RETMSG  + "]");
        }
        
	}
	
	/**
	 * 调用form 11位存款帐户的基本信息
	 * 表单内存中有多个map
	 */
	public static void sample0()
	{
		int i,size;       // 明细的行数
		SopIntf sop = new SopIntf();
		String sMapName;

	    
		// 表单：系统渠道号，必须设定
		sop.put(null, "SYQUDAOO", "00");
		// 表单：系统标准的输入域，必须设定
		sop.put(null, "PDSBNO", "1001");
		sop.put(null, "PDUSID" , "900062");

		// 表单：交易的输入域
		sMapName = "O02041";
		sop.put(sMapName, "PDTRMD" , "1");
		sop.put(sMapName, "PDQTDT" , "20040618");
		sop.put(sMapName, "PDQTLS" , "000000123456");

		sop.put(sMapName, "ZHJNZL", "1");
		sop.put(sMapName, "ZHJHAO", "420102198001011234");

		sop.put(sMapName, "QISHBS", "1");
		sop.put(sMapName, "CXUNBS", "10");

		String[] invName = new String[3];
		String sMingXiName = "F02041";
		
		// 给设定的明细注册点赋值
		invName[0] = "123";
		invName[1] = "456";
		invName[2] = "789";
		
		sop.put(sMapName, sMingXiName, "HUOWMS", invName);

		// 调用tpCall 交易内存通信, 输出返回码
        int wrtlen;
        int sndlen=10*1024;
        int rcvlen=10*1024;
        int rlen=0;
        byte[] sndbuf = new byte[sndlen];
        byte[] rcvbuf = new byte[rcvlen];

		// Same flow as sampleMulInputObj, but with only one input map in the pool.
		wrtlen = sop.convertPoolToSop(sndbuf, sndlen, sMapName);
		sop.clear();

        rlen = tpCall( sndbuf, wrtlen, rcvbuf, rcvlen);
        sop.convertSopToPool(rcvbuf, rlen);

        if ( rlen < 0 )
        {
            System.out.println("tpCall Error [" + rlen + "]"  );
        }

        String TPU_RETCODE, TPU_RETMSG;
        
        TPU_RETCODE = sop.getStr(null , "TPU_RETCODE");
        TPU_RETMSG = sop.getStr(null , "TPU_RETMSG");
        
        if (TPU_RETCODE.equals("AAAAAAA"))
        {
			sMapName = "O02042";
			String sMingXiName2 = "F02042";
			
			sop.getStr(sMapName , "BISHUU");
			sop.getStr(sMapName , "GERZWM");
			// The reply detail is F02042, not the F02041 detail that was sent; its row count
			// bounds the loop below.
			size = sop.getSize(sMapName, sMingXiName2);


			// 取明细数据
			String[] KEHUZH = sop.getStrs(sMapName , sMingXiName2 , "KEHUZH");
			String[] ZHANGH = sop.getStrs(sMapName , sMingXiName2 , "ZHANGH");
			String[] ZHHUYE = sop.getStrs(sMapName , sMingXiName2 , "ZHHUYE");
			String[] KAIHRQ = sop.getStrs(sMapName , sMingXiName2 , "KAIHRQ");
			
			// 逐行显示明细数据
			for (i = 0 ; i < size; i++)
				System.out.println("Row[" + i + "]:"
									+ "KEHUZH:ZHANGH:ZHHUYE:KAIHRQ="
									+ KEHUZH[i] + "-"
									+ ZHANGH[i] + "-"
									+ ZHHUYE[i] + "-"
									+ KAIHRQ[i]);
        }
        
        // 显示错误信息
        else{
        	System.out.println("交易失败" + "!!!");
        	System.out.println("错误码"	  + "\t---[" + TPU_RETCODE + "]");
        	System.out.println("错误信息" + "\t---[" + TPU_RETMSG  + "]");
        }
        
	}

    public static void main(String[] args)
    {
    	// Only sample1 runs; none of the other samples are called from here.
    	sample1();
   }
}
