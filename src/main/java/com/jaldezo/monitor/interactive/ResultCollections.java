/*
 * Groups integer status codes by request kind, with one nested class of constants per operation.
 * Within a group every value is distinct. Every group uses 1 for SUCCESS, 2 for FAILURE, 3 for
 * PARAM_ERR and -1 for SOCKET_EXCEPTION. Values from 4 upward mean different things in different
 * groups, so a code can only be read against its own group: 4 is ACCOUNT_EXIST in Register,
 * REPEAT_LOGIN in Login and DEVICE_NOT_EXIST in DelDevice.
 */
package com.jaldezo.monitor.interactive;

public class ResultCollections {

	public static class Register {

		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		public static final int ACCOUNT_EXIST = 4;
		public static final int SUCCESS_EMIAL_SEND = 5; // 已经发送邮件
		/**
		 * SOCKET_EXCEPTION is the only negative value in this and every other group, so a result
		 * below zero singles it out.
		 */
		public static final int SOCKET_EXCEPTION = -1;

	}

	public static class Login {

		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		public static final int REPEAT_LOGIN = 4; // 重复登录
		public static final int SUCCESS_DIFF_TOKEN = 5; // 验证成功，但是token不同
		public static final int SOCKET_EXCEPTION = -1;
	}

	public static class IsUserOnline {

		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		public static final int SOCKET_EXCEPTION = -1;

	}

	/**
	 * This is the only group with a partial result: 4 here is PART_SUCCESS, while USER_NOT_EXIST
	 * keeps the value 5 it also has in CancelFavoriteDevice, AddDevice and EditDevice.
	 */
	public static class FavoriteDevice {

		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		public static final int PART_SUCCESS = 4;  //部分收藏成功
		public static final int USER_NOT_EXIST = 5;
		public static final int SOCKET_EXCEPTION = -1;

	}

	public static class CancelFavoriteDevice {

		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		public static final int DEVICE_NOT_EXIST = 4;
		public static final int USER_NOT_EXIST = 5; // 用户已经失效
		public static final int DEVICE_NOT_FAVORITE = 6; // 设备没有被收藏
		public static final int SOCKET_EXCEPTION = -1;

	}

	/**
	 * AddDevice has the widest range, running from 4 through 7 after the shared codes.
	 */
	public static class AddDevice {

		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		public static final int DEVICE_NOT_EXIST = 4;  //设备不存在
		public static final int USER_NOT_EXIST = 5; // 用户已经失效
		public static final int DEVICE_HAS_ADD = 6; // 设备已经添加过
		public static final int DEVICE_BELONGS_OTHER_USER = 7; //设备被其他账号添加
		public static final int SOCKET_EXCEPTION = -1;

	}

	public static class Logout {

		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		public static final int TOKEN_NOT_EXIST = 4;
		public static final int SOCKET_EXCEPTION = -1;
	}

	public static class DelDevice {

		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		public static final int DEVICE_NOT_EXIST = 4;
		public static final int SOCKET_EXCEPTION = -1;
	}

	public static class EditDevice {

		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;	
		public static final int PARAM_ERR = 3;
		public static final int DEVICE_NOT_EXIST = 4;
		public static final int USER_NOT_EXIST = 5;
		public static final int DEVICE_GIS_OR_IP_REPEAT = 6; //添加重复的设备
		public static final int SOCKET_EXCEPTION = -1;
	}

	public static class FetchSecurityQu {

		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;	
		public static final int PARAM_ERR = 3;
		public static final int ACCOUNT_NOT_EXIST = 4;
		public static final int SOCKET_EXCEPTION = -1;
	}

	/**
	 * The value 4 and the name ACCOUNT_EXIST match Register. But 5 here is SEND_EMAIL_FAILURE,
	 * while in Register 5 is SUCCESS_EMIAL_SEND, so one table cannot decode both groups.
	 */
	public static class GetValidateCode {

		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;	
		public static final int PARAM_ERR = 3;
		public static final int ACCOUNT_EXIST = 4;
		public static final int SEND_EMAIL_FAILURE = 5;
		public static final int SOCKET_EXCEPTION = -1;

	}

	public static class UpdateUsrPwd {

		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;	
		public static final int PARAM_ERR = 3;
		public static final int ACCOUNT_NOT_EXIST = 4;
		public static final int OLD_PWD_ERROR = 5;
		public static final int SOCKET_EXCEPTION = -1;
	}

	public static class FetchUserPwd {

		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		public static final int ACCOUNT_NOT_EXIST = 4;
		public static final int SOCKET_EXCEPTION = -1;
	}

	/**
	 * Here USER_NOT_EXIST is 4, not 5 as in the device groups, so always compare against the
	 * constant of the matching class rather than a remembered number.
	 */
	public static class Exit {

		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		public static final int USER_NOT_EXIST = 4;
		public static final int SOCKET_EXCEPTION = -1;
	}

	/**
	 * Codes 4 and 5 tell apart a point id that is missing and a point that exists but has no
	 * content.
	 */
	public static class GetGlobalShow {

		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;	
		public static final int PARAM_ERR = 3;
		public static final int POINT_ID_NOT_EXIST = 4;
		public static final int POINT_NO_CONTENT = 5;
		public static final int SOCKET_EXCEPTION = -1;
	}
}
