package com.selsafen.sip;

/**
 * The Interface IStatusCommand use to specifies sip status when any of the
 * received messages recieved by SipListeners
 */
public interface IStatusCommand {

	/** The Constant REGISTER_SUCCESS indicates successful registration */
	public static final int REGISTER_SUCCESS = 1000;

	/** The Constant REGISTER_FAIL when registration fails */
	public static final int REGISTER_FAIL = 1001;

	/** The Constant callStarted indicates New Call Started */
	public static final int callStarted = 2001;

	/** The Constant callEnd Call End */
	public static final int callEnd = 2002;

	/** The Constant CallClosed Call is Closed */
	public static final int CallClosed = 2003;

	/** The Constant CallBye when Sip Call byed */
	public static final int CallBye = 2004;

	/** The Constant Cancel for Canceling call */
	public static final int Cancel = 2005;

	/** The Constant Timeout when Call reached Timeout */
	public static final int Timeout = 2006;

	/** The Constant CallRefused Call Refused */
	public static final int CallRefused = 2007;

	/** The Constant CallAccepted Call Accepted or Answered */
	public static final int CallAccepted = 2008;

	/** The Constant CallRinging for ringing */
	public static final int CallRinging = 2009;

	/** The Constant Invite for call invited */
	public static final int Invite = 2010;

	/** The Constant CallIncoming incoming call */
	public static final int CallIncoming = 2011;

	/** The Constant CallProgress while call in processing */
	public static final int CallProgress = 2012;

	/** The Constant timeout */
	public static final int timeout = 2019;

	/** The Constant TimerReInitilize for re registering in sheduled time */
	public static final int TimerReInitilize = 2013;

	/** The Constant NotifyMsg notification received */
	public static final int NotifyMsg = 2014;

	/** The Constant MsgBody while message received */
	public static final int MsgBody = 2015;

	/** The Constant Expired when account expires */
	public static final int Expired = 2016;

	/** The Constant LimitExceed account limit exceeded */
	public static final int LimitExceed = 2017;

	/** The Constant ServerReset when server reset */
	public static final int ServerReset = 2018;

	/** The Constant ReceivedMessage when new message received */
	public static final int ReceivedMessage = 5001;

	/** The Constant TransProvisionalResponse for provisional response */
	public static final int TransProvisionalResponse = 6001;

	/** The Constant TransSuccessResponse for success response */
	public static final int TransSuccessResponse = 6002;

	/** The Constant TransFailureResponse for Failure response */
	public static final int TransFailureResponse = 6003;

	/** The Constant TransTimeout for transaction timeout */
	public static final int TransTimeout = 6004;

	/** The Constant FORBIDDEN 403 response */
	public static final int FORBIDDEN = 403;

	/** The Constant title */
	public static final String title = "Talkora";

	/** The Constant msgTitle */
	public static final String msgTitle = "New Message Received";

	/** The Constant msgTitles */
	public static final String msgTitles = "New Messages Received";

}
