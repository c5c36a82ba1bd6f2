/*
 * Builds the request URLs the app sends to the ticket server. A typical method reads one timestamp
 * from DateFormatUtils, joins its raw arguments into a key=value string, and passes that string to
 * SignUtil.sign. It then rebuilds the same pairs as the query, with most text fields passed
 * through EncoderUtil.encode, and appends the signature before prefixing Config.DOMAIN and an
 * endpoint path. The methods share no state, so each call depends only on its arguments and the
 * current time. In every URL that carries a signature, the signed string lists its keys in
 * ascending alphabetical order, while the query may order them differently.
 */
package com.sh.southstation.ticket.network;

import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.model.BusModel;
import com.sh.southstation.ticket.util.DateFormatUtils;
import com.sh.southstation.ticket.util.EncoderUtil;
import com.sh.southstation.ticket.util.LogDebugger;
import com.sh.southstation.ticket.util.SignUtil;
import com.sh.southstation.ticket.util.StringUtils;

/**
 * All members are static methods that return finished URL strings, so callers use the class
 * without creating an instance.
 */
public class RequestConstant {
	
	/**
	 * Returns the ticketApp/queryAndriodVersion URL; its query holds the version passed through
	 * EncoderUtil.encode.
	 */
	public static final String getQueryAndriodVersion(String version){
		String signature = "";
		String paramStr = "";
		String timestamp = DateFormatUtils.getDateStr();
		signature = "version="+version+"&timestamp="+timestamp;
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		
		paramStr = paramStr + "version="+EncoderUtil.encode(version);
		return Config.DOMAIN + "ticketApp/queryAndriodVersion?"+paramStr;
	}
	
	/**
	 * Builds the orderApp/updateOrderPayed request. No value is encoded, so the query pairs match
	 * the signed text exactly, with the signature appended after them.
	 */
	public static final String getPayedUri(String orderRecId,String thirdPayTotalFee){
		String signature = "";
		String paramStr = "";
		// The timestamp is read once and reused in both the signed text and the query, so the two
		// always carry the same value even if the clock moves on between the two string builds.
		String timestamp = DateFormatUtils.getDateStr();
		signature = "orderRecId="+orderRecId+"&thirdPayTotalFee="+thirdPayTotalFee+"&timestamp="+timestamp;
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		
		paramStr = paramStr+"orderRecId="+orderRecId+"&thirdPayTotalFee="+thirdPayTotalFee+"&timestamp="+timestamp;
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "orderApp/updateOrderPayed?"+paramStr;
	}
	
	/**
	 * Builds the orderApp/updateOrder request with operateName fixed to change. The refund and
	 * cancel builders below use the same endpoint, each with its own operateName and its own set
	 * of extra fields.
	 */
	public static final String getUpdateOrderChangeUri(String flightDate,String flightTime,
			String memberId,String orderRecId){
		String signature = "";
		String paramStr = "";
		String timestamp = DateFormatUtils.getDateStr();
		// operateName sits between memberId and orderRecId so the keys stay alphabetical. Moving
		// any pair within this string changes the text that SignUtil.sign receives.
		signature = "flightDate="+flightDate+"&flightTime="+flightTime+"&memberId="+memberId+"&operateName="+"change"+"&orderRecId="+orderRecId+"&timestamp="+timestamp;
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		
		paramStr = paramStr+"flightDate="+flightDate+"&flightTime="+flightTime+"&memberId="+memberId+"&operateName="+"change"+"&orderRecId="+orderRecId+"&timestamp="+timestamp;
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "orderApp/updateOrder?"+paramStr;
	}
	
	/**
	 * The four refund figures go into both strings exactly as passed, with no encoding or checks
	 * here, so their formatting is the caller's responsibility.
	 */
	public static final String getUpdateOrderRefundUri(String memberId,String orderRecId,String refundFeeFactor,
			String refundPiaoCount,String refundPiaoFeeAmount,String refundPiaoSingleFee){
		String signature = "";
		String paramStr = "";
		String timestamp = DateFormatUtils.getDateStr();
		// The keys run alphabetically from memberId through refundPiaoSingleFee, with timestamp
		// last.
		signature = "memberId="+memberId+"&operateName="+"refund"+"&orderRecId="+orderRecId+"&refundFeeFactor="+refundFeeFactor+"&refundPiaoCount="+refundPiaoCount
		+"&refundPiaoFeeAmount="+refundPiaoFeeAmount+"&refundPiaoSingleFee="+refundPiaoSingleFee+"&timestamp="+timestamp;
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		
		paramStr = paramStr+"memberId="+memberId+"&operateName="+"refund"+"&orderRecId="+orderRecId+"&refundFeeFactor="+refundFeeFactor+"&refundPiaoCount="+refundPiaoCount
		+"&refundPiaoFeeAmount="+refundPiaoFeeAmount+"&refundPiaoSingleFee="+refundPiaoSingleFee+"&timestamp="+timestamp;
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "orderApp/updateOrder?"+paramStr;
	}
	
	
	/**
	 * This is the smallest of the three updateOrder variants: memberId, orderRecId,
	 * operateName=cancel and the timestamp.
	 */
	public static final String getUpdateOrderCancelUri(String memberId,String orderRecId){
		String signature = "";
		String paramStr = "";
		String timestamp = DateFormatUtils.getDateStr();
		signature = "memberId="+memberId+"&operateName="+"cancel"+"&orderRecId="+orderRecId+"&timestamp="+timestamp;
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		
		paramStr = paramStr+"memberId="+memberId+"&operateName="+"cancel"+"&orderRecId="+orderRecId+"&timestamp="+timestamp;
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "orderApp/updateOrder?"+paramStr;
	}
	
	/**
	 * question and userName are signed raw but sent encoded, so the signature covers the text
	 * before encoding. For example, a question containing a space is signed with the literal space
	 * and travels in its encoded form.
	 */
	public static final String getAddConsultUri(String memberId,String question,String userName){
		String signature = "";
		String paramStr = "";
		String timestamp = DateFormatUtils.getDateStr();
		// timestamp falls between question and userName because t sorts before u.
		signature = "memberId="+memberId+"&question="+question+"&timestamp="+timestamp+"&userName="+userName;
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		
		paramStr = paramStr+"memberId="+memberId+"&question="+EncoderUtil.encode(question)+"&timestamp="+timestamp+"&userName="+EncoderUtil.encode(userName);
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "memberApp/addComm?"+paramStr;
	}
       
       
        /**
         * Returns a fixed memberService/consult URL with no parameters, no timestamp and no
         * signature.
         */
        public static final String getConsultUri(){
	   return Config.DOMAIN + "memberService/consult";
	
    }
        /**
         * Signs memberId and the timestamp for the h5/memberConsultFromApp page. Neither value is
         * encoded, so the query repeats the signed text.
         */
        public static final String getNewConsultUri(String memberId){
        String signature = "";
		String paramStr = "";
		String timestamp = DateFormatUtils.getDateStr();
		signature = "memberId="+memberId+"&timestamp="+timestamp;
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		
		paramStr = paramStr+"memberId="+memberId+"&timestamp="+timestamp;
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "h5/memberConsultFromApp?"+paramStr;
	   
    }
	
	/**
	 * email, loginName and userName are encoded in the query but signed in raw form. memberId and
	 * the timestamp go in unchanged in both strings.
	 */
	public static final String getUpdMemberUri(String memberId,String loginName,String userName,String email){
		String signature = "";
		String paramStr = "";
		String timestamp = DateFormatUtils.getDateStr();
		signature = "email="+email+"&loginName="+loginName+"&memberId="+memberId+"&timestamp="+timestamp+"&userName="+userName;
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		
		paramStr = paramStr+"email="+EncoderUtil.encode(email)+"&loginName="+EncoderUtil.encode(loginName)+"&memberId="+memberId+"&timestamp="+timestamp+"&userName="+EncoderUtil.encode(userName);
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "memberApp/updMember?"+paramStr;
	}
	
	/**
	 * Of the four signed values, loginName is the only one encoded in the query. oldPassword,
	 * password and the timestamp are appended as passed.
	 */
	public static final String getUpdPwdByOldPwdUri(String loginName,String oldPassword,String password){
		String signature = "";
		String paramStr = "";
		String timestamp = DateFormatUtils.getDateStr();
		signature = "loginName="+loginName+"&oldPassword="+oldPassword+"&password="+password+"&timestamp="+timestamp;
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		
		paramStr = paramStr+"loginName="+EncoderUtil.encode(loginName)+"&oldPassword="+oldPassword
			                            +"&password="+password+"&timestamp="+timestamp;
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "memberApp/updPwdByOldPwd?"+paramStr;
	}
	
	/**
	 * The orderStatType value is passed through unchanged into both the signed text and the query
	 * of orderApp/getMyOrderList.
	 */
	public static final String getMyOrderListUri(String memberId,String orderStatType ){
		String signature = "";
		String paramStr = "";
		String timestamp = DateFormatUtils.getDateStr();
		signature = "memberId="+memberId+"&orderStatType="+orderStatType+"&timestamp="+timestamp;
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		
		paramStr = paramStr+"memberId="+memberId+"&orderStatType="+orderStatType+"&timestamp="+timestamp;
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "orderApp/getMyOrderList?"+paramStr;
	}
	
	/**
	 * Picks the signed fields from orderState. When StringUtils.isNull(orderState) holds, or the
	 * state is pay or cancel, it signs orderRecId and the timestamp; change and refund add
	 * operateName with that same word. Any other state leaves both strings empty, so the URL ends
	 * in a query of just &signature= with no value.
	 */
	public static final String getOrderDetailUri(String orderRecId,String orderState){
		String signature = "";
		String paramStr = "";
		String timestamp = DateFormatUtils.getDateStr();
		if(StringUtils.isNull(orderState) 
				|| "pay".equals(orderState) || "cancel".equals(orderState)){
			paramStr = "orderRecId="+orderRecId+"&timestamp="+timestamp;
			// Here the signed string doubles as the query itself, since none of these values is
			// encoded. The signature is then appended to it below.
			signature = com.sh.southstation.ticket.util.SignUtil.sign(paramStr);
		}else if("change".equals(orderState)){
			paramStr = "operateName="+"change"+"&orderRecId="+orderRecId+"&timestamp="+timestamp;
			signature = com.sh.southstation.ticket.util.SignUtil.sign(paramStr);
		}else if("refund".equals(orderState)){
			paramStr = "operateName="+"refund"+"&orderRecId="+orderRecId+"&timestamp="+timestamp;
			signature = com.sh.southstation.ticket.util.SignUtil.sign(paramStr);
		}
		paramStr = paramStr + "&signature="+signature;
		
		return Config.DOMAIN + "orderApp/getOrderDetail?"+paramStr;
	}
	
	/**
	 * Builds the orderApp/addOrder request with takePiaoType fixed to express. The signed text and
	 * the query carry the same keys. Every value in the query except childCount and the timestamp
	 * goes through EncoderUtil.encode.
	 */
	public static final String getAddOrderExpressUri(String address,String arriveRegionName,String childCount,String email,String expressDateInfo,
			String expressFee,String flightDate,String flightNo,String flightOnlineDetailId,String flightTime,
			String fromRegionName,String fromSystem,String halfPrice,String idCardNo,String idCardType,String insuranceAmount,
			String insuranceCount,String insuranceList,String insuranceType,String isExpressBill,
			String lastCount,String loginName,String memberId,String memberReceiverId,String mobilePhone,String orderAmount,String piaoAmount,
			String piaoCount,String price,String receiverMobilePhone,String receiverName,String stationName){
		
		String signature = "";
		String  paramStr= "";
		String timestamp = DateFormatUtils.getDateStr();
		// takePiaoType=express is a literal pair in both strings, placed between receiverName and
		// timestamp to keep the alphabetical order.
		signature = "address="+address+"&childCount="+childCount+"&email="+email+"&expressDateInfo="+expressDateInfo+"&expressFee="+expressFee+
						"&flightOnlineDetailId="+flightOnlineDetailId+"&fromSystem="+fromSystem+"&idCardNo="+idCardNo+"&idCardType="+idCardType+
						"&insuranceAmount="+insuranceAmount+"&insuranceCount=" +insuranceCount+"&insuranceList="+insuranceList+"&insuranceType="+insuranceType+
						"&isExpressBill="+isExpressBill+"&loginName="+loginName+"&memberId="+memberId+
						"&memberReceiverId="+memberReceiverId+"&mobilePhone="+mobilePhone+"&orderAmount="+orderAmount+
						"&piaoAmount="+piaoAmount+"&piaoCount="+piaoCount+"&receiverMobilePhone="+receiverMobilePhone+"&receiverName="+receiverName+
						"&takePiaoType=express"+"&timestamp="+timestamp;
		// LogDebugger prints the text before and after signing, so both appear in debug output.
		LogDebugger.println("signature1 "+signature);
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		LogDebugger.println("signature2 "+signature);
		
		// The query order differs from the signed order: childCount comes after piaoCount here but
		// after address in the signed text. Only the signed string determines the signature value.
		paramStr = "address="+EncoderUtil.encode(address)+"&email="+EncoderUtil.encode(email)+"&expressDateInfo="+EncoderUtil.encode(expressDateInfo)+
					"&expressFee="+EncoderUtil.encode(expressFee)+"&flightOnlineDetailId="
					+EncoderUtil.encode(flightOnlineDetailId)+"&fromSystem="+EncoderUtil.encode(fromSystem)+"&idCardNo="
					+EncoderUtil.encode(idCardNo)+"&idCardType="+EncoderUtil.encode(idCardType)
					+"&insuranceAmount="+EncoderUtil.encode(insuranceAmount)+"&insuranceCount="+EncoderUtil.encode(insuranceCount)+"&insuranceList="
					+EncoderUtil.encode(insuranceList)+"&insuranceType="+EncoderUtil.encode(insuranceType)+ "&isExpressBill="+EncoderUtil.encode(isExpressBill)
					+"&loginName="+EncoderUtil.encode(loginName)+"&memberId="+EncoderUtil.encode(memberId)
					+"&memberReceiverId="+EncoderUtil.encode(memberReceiverId)
					+"&mobilePhone="+EncoderUtil.encode(mobilePhone)+"&orderAmount="+EncoderUtil.encode(orderAmount)
					+"&piaoAmount="+EncoderUtil.encode(piaoAmount)+"&piaoCount="+EncoderUtil.encode(piaoCount)+"&childCount="+childCount+"&receiverMobilePhone="
					+EncoderUtil.encode(receiverMobilePhone)+"&receiverName="+EncoderUtil.encode(receiverName)
					+"&takePiaoType=express"+"&timestamp="+timestamp;
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "orderApp/addOrder?"+paramStr;
	}
	
	/**
	 * Builds the addOrder request with takePiaoType=toStation. Compared with the express builder,
	 * it signs and sends the flight, region, price, halfPrice, lastCount and station fields. It
	 * leaves out address and the express date, fee and bill fields.
	 */
	public static final String getAddOrderToStationUri(String arriveRegionName,String childCount,String email,String flightDate,String flightNo,String flightOnlineDetailId,
			String flightTime,String fromRegionName,String fromSystem,String halfPrice,String idCardNo,String idCardType,
			String insuranceAmount,String insuranceCount,String insuranceList,String insuranceType,String lastCount,
			String loginName,String memberId,String memberReceiverId,String mobilePhone,String orderAmount,String piaoAmount,
			String piaoCount,String price,String receiverMobilePhone,String receiverName,String stationName){
		String signature = "";
		String  paramStr= "";
		String timestamp = DateFormatUtils.getDateStr();
		signature = "arriveRegionName="+arriveRegionName+"&childCount="+childCount+"&email="+email
		+"&flightDate="+flightDate+"&flightNo="+flightNo
		+"&flightOnlineDetailId="+flightOnlineDetailId
		+"&flightTime="+flightTime+"&fromRegionName="+fromRegionName+"&fromSystem="+fromSystem
		+"&halfPrice="+halfPrice+"&idCardNo="+idCardNo+"&idCardType="+idCardType+"&insuranceAmount="+insuranceAmount+"&insuranceCount="+insuranceCount
		+"&insuranceList="+insuranceList+"&insuranceType="+insuranceType+"&lastCount="+lastCount
		+"&loginName="+loginName+"&memberId="+memberId+"&memberReceiverId="+memberReceiverId+"&mobilePhone="+mobilePhone
		+"&orderAmount="+orderAmount+"&piaoAmount="+piaoAmount+"&piaoCount="+piaoCount+"&price="+price+"&receiverMobilePhone="+receiverMobilePhone
		+"&receiverName="+receiverName+"&stationName="+stationName+"&takePiaoType=toStation"+"&timestamp="+timestamp;
		LogDebugger.println("signature1 "+signature);
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		LogDebugger.println("signature2 "+signature);
		
		// Names, dates, flightNo, flightTime, fromSystem, id card fields, insurance list and type,
		// loginName and mobilePhone are encoded. Ids, counts, amounts, price, halfPrice and
		// receiverMobilePhone go in as passed.
		paramStr = "arriveRegionName="+EncoderUtil.encode(arriveRegionName)+"&childCount="+childCount+"&email="
		+EncoderUtil.encode(email)+"&flightDate="
		+EncoderUtil.encode(flightDate)+"&flightNo="
		+EncoderUtil.encode(flightNo)
		+"&flightOnlineDetailId="+flightOnlineDetailId
		+"&flightTime="+EncoderUtil.encode(flightTime)+"&fromRegionName="
		+EncoderUtil.encode(fromRegionName)+"&fromSystem="
		+EncoderUtil.encode(fromSystem)
		+"&halfPrice="+halfPrice+"&idCardNo="
		+EncoderUtil.encode(idCardNo)+"&idCardType="+EncoderUtil.encode(idCardType)+"&insuranceAmount="+insuranceAmount+"&insuranceCount="+insuranceCount
					+"&insuranceList="+EncoderUtil.encode(insuranceList)+"&insuranceType="+EncoderUtil.encode(insuranceType)+"&lastCount="+lastCount
					+"&loginName="+EncoderUtil.encode(loginName)+"&memberId="+memberId+"&memberReceiverId="+memberReceiverId
					+"&mobilePhone="+EncoderUtil.encode(mobilePhone)+"&orderAmount="+orderAmount+"&piaoAmount="+piaoAmount+"&piaoCount="+piaoCount+"&price="+price+"&receiverMobilePhone="+receiverMobilePhone
					+"&receiverName="+EncoderUtil.encode(receiverName)+"&stationName="+EncoderUtil.encode(stationName)
					+"&takePiaoType=toStation"+"&timestamp="+timestamp;
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "orderApp/addOrder?"+paramStr;
	}
	
	/**
	 * Builds the memberApp/updReceiver request. address, the id card fields, mobilePhone,
	 * receiverName and sex are encoded in the query. dateOfBirth, isDefault, memberId and
	 * memberReceiverId appear there unchanged, and every value is signed raw.
	 */
	public static final String getUpdReceiverUri(String address,String dateOfBirth,String idCardNo,String idCardType,String isDefault,
			String memberId,String memberReceiverId,String mobilePhone,String receiverName,String sex){
		String signature = "";
		String  paramStr= "";
		String timestamp = DateFormatUtils.getDateStr();
		signature = "address="+address+"&dateOfBirth="+dateOfBirth+"&idCardNo=" +idCardNo+"&idCardType="+idCardType+"&isDefault="+isDefault
		+"&memberId="+memberId+"&memberReceiverId="+memberReceiverId+"&mobilePhone="+mobilePhone
		+"&receiverName="+receiverName+"&sex="+sex+"&timestamp="+timestamp;
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		
		paramStr = "address="+EncoderUtil.encode(address)+"&dateOfBirth="+dateOfBirth+"&idCardNo="
					+EncoderUtil.encode(idCardNo)+"&idCardType="+EncoderUtil.encode(idCardType)
					+"&isDefault="+isDefault+"&memberId="+memberId+"&memberReceiverId="+memberReceiverId
					+"&mobilePhone="+EncoderUtil.encode(mobilePhone)+"&receiverName="+EncoderUtil.encode(receiverName)
					+"&sex="+EncoderUtil.encode(sex)+"&timestamp="+timestamp;
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "memberApp/updReceiver?"+paramStr;
	}
	
	/**
	 * Same pairs as getUpdReceiverUri minus memberReceiverId, sent to memberApp/addReceiver.
	 * Dropping that one key leaves the remaining keys in alphabetical order.
	 */
	public static final String getAddReceiverUri(String address,String dateOfBirth,String idCardNo,String idCardType,String isDefault,
			String memberId,String mobilePhone,String receiverName,String sex){
		String signature = "";
		String  paramStr= "";
		String timestamp = DateFormatUtils.getDateStr();
		signature = "address="+address+"&dateOfBirth="+dateOfBirth+"&idCardNo=" +idCardNo+"&idCardType="+idCardType+"&isDefault="+isDefault
		+"&memberId="+memberId+"&mobilePhone="+mobilePhone
		+"&receiverName="+receiverName+"&sex="+sex+"&timestamp="+timestamp;
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		
		paramStr = "address="+EncoderUtil.encode(address)+"&dateOfBirth="+dateOfBirth+"&idCardNo="
					+EncoderUtil.encode(idCardNo)+"&idCardType="+EncoderUtil.encode(idCardType)
					+"&isDefault="+isDefault+"&memberId="+memberId+"&mobilePhone="+EncoderUtil.encode(mobilePhone)
					+"&receiverName="+EncoderUtil.encode(receiverName)
					+"&sex="+EncoderUtil.encode(sex)+"&timestamp="+timestamp;
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "memberApp/addReceiver?"+paramStr;
	}
	
	
	
	
	/**
	 * Signs and sends memberReceiverId with the timestamp, unencoded, to memberApp/delReceiver.
	 */
	public static final String getDelReceiverUri(String memberReceiverId){
		String signature = "";
		String paramStr = "";
		String timestamp = DateFormatUtils.getDateStr();
		signature = "memberReceiverId="+memberReceiverId+"&timestamp="+timestamp;
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		
		paramStr = paramStr+"memberReceiverId="+memberReceiverId+"&timestamp="+timestamp;
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "memberApp/delReceiver?"+paramStr;
	}
	
	/**
	 * Signs and sends memberId with the timestamp, unencoded, to memberApp/getReceiverList.
	 */
	public static final String getReceiverListUri(String memberId){
		String signature = "";
		String paramStr = "";
		String timestamp = DateFormatUtils.getDateStr();
		signature = "memberId="+memberId+"&timestamp="+timestamp;
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		
		paramStr = paramStr+"memberId="+memberId+"&timestamp="+timestamp;
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "memberApp/getReceiverList?"+paramStr;
	}
	
	/**
	 * Reads the trip fields from the BusModel, so obj must not be null. Every other field is
	 * included whatever its value, but arriveRegionName is optional.
	 */
	public static final String getPreOrderUri(BusModel obj,String memberId){
		String signature = "";
		String  paramStr= "";
		String timestamp = DateFormatUtils.getDateStr();
		// arriveRegionName leads both strings because it sorts first. Its trailing & joins it to
		// flightDate, and when it is skipped the strings start directly at flightDate.
		if(!StringUtils.isNull(obj.getArriveRegionName())){
			signature = "arriveRegionName="+obj.getArriveRegionName()+"&";
		}
		// memberId comes from the argument, and all other values come from obj's getters.
		signature = signature+"flightDate="+obj.getFlightDate()+"&flightNo="+obj.getFlightNo()+"&flightOnlineDetailId="
						+obj.getFlightOnlineDetailId()
						+"&flightTime="+obj.getFlightTime()+"&fromRegionName="+obj.getFromRegionName()+"&fromSystem="+obj.getFromSystem()
						+"&halfPrice="+obj.getHalfPrice()+"&lastCount="+obj.getLastCount()+"&memberId="+memberId+"&price="+obj.getPrice()
						+"&stationName="+obj.getStationName()+"&timestamp="+timestamp;
		LogDebugger.println("signature1 "+signature);
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		LogDebugger.println("signature2 "+signature);
		
		if(!StringUtils.isNull(obj.getArriveRegionName())){
			paramStr = "arriveRegionName="+EncoderUtil.encode(obj.getArriveRegionName())+"&";
		}
		// fromRegionName, fromSystem and stationName are encoded. flightDate, flightNo,
		// flightTime, the detail id, halfPrice, lastCount, memberId and price are sent exactly as
		// their getters return them.
		paramStr = paramStr+"flightDate="+obj.getFlightDate()
		+"&flightNo="+obj.getFlightNo()+"&flightOnlineDetailId="
		+obj.getFlightOnlineDetailId()+"&flightTime="+obj.getFlightTime()+"&fromRegionName="
		+EncoderUtil.encode(obj.getFromRegionName())+"&fromSystem="+EncoderUtil.encode(obj.getFromSystem())+"&halfPrice="
		+obj.getHalfPrice()+"&lastCount="+obj.getLastCount()+"&memberId="
		+memberId+"&price="+obj.getPrice()+"&stationName="
		+EncoderUtil.encode(obj.getStationName())+"&timestamp="
		+timestamp;
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "orderApp/getPreOrder?"+paramStr;
	}
	
	/**
	 * The code argument travels under the key verifyCode, which sorts after timestamp and so comes
	 * last in both strings. Only loginName is encoded in the query.
	 */
	public static final String getUpdPwdByVerifyCodeUri(String loginName,String password,String code){
		String signature = "";
		String paramStr = "";
		String timestamp = DateFormatUtils.getDateStr();
		signature = "loginName="+loginName+"&password="+password+"&timestamp="+timestamp+"&verifyCode="+code;
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		
		paramStr = paramStr+"loginName="+EncoderUtil.encode(loginName)+"&password="+password+"&timestamp="+timestamp+"&verifyCode="+code;
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "memberApp/updPwdByVerifyCode?"+paramStr;
	}
	
	/**
	 * Signs loginName with the timestamp and sends loginName encoded to memberApp/forgetPwd.
	 */
	public static final String getForgetPwdUri(String loginName){
		String signature = "";
		String paramStr = "";
		String timestamp = DateFormatUtils.getDateStr();
		signature = "loginName="+loginName+"&timestamp="+timestamp;
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		
		paramStr = paramStr+"loginName="+EncoderUtil.encode(loginName)+"&timestamp="+timestamp;
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "memberApp/forgetPwd?"+paramStr;
	}
	
	/**
	 * email is optional. When StringUtils.isNull(email) holds, the key is left out of both strings
	 * entirely rather than sent with an empty value.
	 */
	public static final String getRegisterUri(String loginName,String userName,String password,String email){
		String signature = "";
		String paramStr = "";
		String timestamp = DateFormatUtils.getDateStr();
		if(StringUtils.isNull(email)){
			// userName follows timestamp in the signed text to keep alphabetical order, while the
			// query below puts userName before timestamp.
			signature = "loginName="+loginName+"&password="+password+"&timestamp="+timestamp+"&userName="+userName;
		}else{
			signature = "email="+email+"&loginName="+loginName+"&password="+password+"&timestamp="+timestamp+"&userName="+userName;
		}
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		
		if(StringUtils.isNull(email)){
			paramStr = paramStr+"loginName="+EncoderUtil.encode(loginName)
					                            +"&password="+password+"&userName="+EncoderUtil.encode(userName)+"&timestamp="+timestamp;
		}else{
			paramStr = paramStr+"email="+EncoderUtil.encode(email)+"&loginName="+EncoderUtil.encode(loginName)
                    +"&password="+password+"&userName="+EncoderUtil.encode(userName)+"&timestamp="+timestamp;
		}
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "memberApp/register?"+paramStr;
	}
	
	/**
	 * Signs raw loginName, password and timestamp, then rebuilds the query with loginName encoded
	 * and the signature appended last.
	 */
	public static final String getLoginUri(String loginName,String password){
		String timestamp = DateFormatUtils.getDateStr();
		String paramStr = "loginName="+loginName+"&password="+password+"&timestamp="+timestamp;
		
		
		String signature = com.sh.southstation.ticket.util.SignUtil.sign(paramStr);
		paramStr = "loginName="+EncoderUtil.encode(loginName)+"&password="+password+"&timestamp="+timestamp + "&signature="+signature;
		return Config.DOMAIN + "memberApp/login?"+paramStr;
	}
	
	/**
	 * Builds flightApp/getFlightList with optional price and stationId, each added to both strings
	 * only when StringUtils.isNull is false for it. For example, with no price and stationId 5,
	 * the signed text is arriveRegionName=A&flightDate=D&fromRegionName=F&stationId=5&timestamp=T.
	 */
	public static final String getTicketListUri(String fromRegionName,String arriveRegionName,String flightDate,String price,String stationId){
		
		String timestamp = DateFormatUtils.getDateStr();
		String signature = "arriveRegionName="+arriveRegionName+"&flightDate="+flightDate+"&fromRegionName="+fromRegionName;
		if(!StringUtils.isNull(price)){
			// When price is present, this line replaces the base string instead of appending to
			// it. Because price sorts before stationId, stationId is then added after it.
			signature = "arriveRegionName="+arriveRegionName+"&flightDate="+flightDate+"&fromRegionName="+fromRegionName+"&price="+price;
		}
		if(!StringUtils.isNull(stationId)){
			signature = signature+"&stationId="+stationId;
		}
		
		
		// The timestamp is appended only at signing time so it always ends the signed text, after
		// any optional keys.
		signature = SignUtil.sign(signature+"&timestamp="+timestamp);
		
		// This query begins with its own ?, so the path in the return line carries none.
		String paramStr = "?arriveRegionName="+EncoderUtil.encode(arriveRegionName)+"&flightDate="+flightDate+"&fromRegionName="+
				EncoderUtil.encode(fromRegionName);
		
		if(!StringUtils.isNull(price)){
			paramStr = "?arriveRegionName="+EncoderUtil.encode(arriveRegionName)+"&flightDate="+flightDate+"&fromRegionName="+
					EncoderUtil.encode(fromRegionName)+"&price="+price;
		}
		
		if(!StringUtils.isNull(stationId)){
			paramStr = paramStr+"&stationId="+stationId;
		}
		
		// timestamp and signature are appended after the optional keys, the same tail the signed
		// text has before signing.
		paramStr = paramStr+"&timestamp="+timestamp+"&signature="+signature;
		return Config.DOMAIN + "flightApp/getFlightList"+paramStr;
	}
	
	/**
	 * Signs only the timestamp, so the flightApp/getFlightPara request carries nothing else.
	 */
	public static final String getAppParUri(){
		String timestamp = DateFormatUtils.getDateStr();
		String signature = "timestamp="+timestamp;
		signature = SignUtil.sign(signature);
		
		String paramStr = "?timestamp="+timestamp+"&signature="+signature;
		
		return Config.DOMAIN + "flightApp/getFlightPara"+paramStr;
	}
	
	/**
	 * Overload that also signs both region names raw and sends them encoded, ahead of the
	 * timestamp.
	 */
	public static final String getAppParUri(String fromRegionName,String arriveRegionName){
		String timestamp = DateFormatUtils.getDateStr();
		String signature = "arriveRegionName="+arriveRegionName+"&fromRegionName="+fromRegionName+"&timestamp="+timestamp;
		signature = SignUtil.sign(signature);
		
		String paramStr = "arriveRegionName="+EncoderUtil.encode(arriveRegionName)+"&fromRegionName="+EncoderUtil.encode(fromRegionName)
							+"&timestamp="+timestamp+"&signature="+signature;
		
		return Config.DOMAIN + "flightApp/getFlightPara?"+paramStr;
	}
	
	/**
	 * Signs orderRecId with the timestamp for the h5/toTakeFromApp page. The values are unencoded,
	 * so the query repeats the signed text.
	 */
	public static final String getTakeFromAppUri(String orderRecId){
		String signature = "";
		String paramStr = "";
		String timestamp = DateFormatUtils.getDateStr();
		signature = "orderRecId="+orderRecId+"&timestamp="+timestamp;
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		
		paramStr = paramStr+"orderRecId="+orderRecId+"&timestamp="+timestamp;
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "h5/toTakeFromApp?"+paramStr;
	}
	
	/**
	 * Same pattern as getTakeFromAppUri, but the URL points to the h5/toCheckFromApp page.
	 */
	public static final String getCheckFromAppUri(String orderRecId){
		String signature = "";
		String paramStr = "";
		String timestamp = DateFormatUtils.getDateStr();
		signature = "orderRecId="+orderRecId+"&timestamp="+timestamp;
		signature = com.sh.southstation.ticket.util.SignUtil.sign(signature);
		
		paramStr = paramStr+"orderRecId="+orderRecId+"&timestamp="+timestamp;
		paramStr = paramStr + "&signature="+signature;
		return Config.DOMAIN + "h5/toCheckFromApp?"+paramStr;
	}
}
