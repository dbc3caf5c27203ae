/*
 * Holds the server's numeric result codes and every API endpoint and web page address as public
 * static fields, built by joining strings onto a few hosts. Java runs these initializers once, top
 * to bottom, when the class is first used, so each URL is a fixed string from then on. Assigning a
 * host or useHttps later does not rebuild anything derived from it. The lower half gives
 * caller-facing names that hold the same strings as the endpoints above, or new paths on the same
 * hosts. Entries containing %s must be filled with String.format before use.
 */
package com.valrirel.fangyan.setting;

/**
 * @desc 应用内网络配置类
 */
public class AppNetConfig {

	/**
	 * 登录过期
	 */
	public static final int NET_CODE_2008 = 2008;

	/**
	 * 2009 through 2011 carry no description here, so callers can only match them by value.
	 */
	public static final int NET_CODE_2009 = 2009;
	public static final int NET_CODE_2010 = 2010;
	public static final int NET_CODE_2011 = 2011;
	/**
	 * 不能绑定自己的邀请码
	 */
	public static final int NET_CODE_2012 = 2012;
	/**
	 * 输入的邀请码有误
	 */
	public static final int NET_CODE_2013 = 2013;
	/**
	 * 您已经绑定过邀请码
	 */
	public static final int NET_CODE_2014 = 2014;
	/**
	 * 请重新获取验证码
	 */
	public static final int NET_CODE_2015 = 2015;
	public static final int NET_CODE_3003 = 3003;
	public static final int NET_CODE_5001 = 5001;
	public static final int NET_CODE_5002 = 5002;
	public static final int NET_CODE_5003 = 5003;
	/**
	 * 直播没有权限
	 */
	public static final int NET_CODE_5102 = 5102;

	/**
	 * 7002 is declared ahead of 7001 and 6001. Order has no effect here; only the values matter.
	 */
	public static final int NET_CODE_7002 = 7002;
	/**
	 * 不能绑定自己
	 */
	public static final int NET_CODE_7001 = 7001;
	/**
	 * 未实名认证
	 */
	public static final int NET_CODE_6001 = 6001;

	/**
	 * Read only while the host fields below initialize. Touching this field loads the class first,
	 * which fixes every host from the initial value, so assigning it afterwards changes none of
	 * them.
	 */
	public static boolean useHttps = true;

	/**
	 * Every URL built on apiHost below, through videoApiUrl, myUrl, taskUrl, barrUrl and the rest,
	 * inherits the scheme chosen here.
	 */
	public static String apiHost = useHttps ? "https://a.app.example" : "http://apitest.app.example";
	public static String userHost = useHttps ? "https://user.app.example" : "http://stest.app.example";
	/**
	 * With useHttps true this is the same string as userHost; only the other branch differs.
	 */
	public static String userTestHost = useHttps ? "https://user.app.example" : "http://172.17.10.190:3050/test";//测试用
	/**
	 * A bare host with no scheme or path, unlike the other hosts. messageHost below takes this
	 * value and pairs it with messagePort.
	 */
	public static String msgHost = useHttps ?  "msg.app.example" : "msgtest.app.example";
	public static String staticHost = useHttps ? "https://s.app.example" : "http://stest.app.example";
	/**
	 * statsHost, downloadHost and the URLs built on them do not depend on useHttps.
	 */
	public static String statsHost = "https://stats.app.example";
	/**
	 * 8000 ms, that is 8 seconds.
	 */
	public static int timeoutMillis = 8000;
	public static String downloadHost = "https://download.app.example";
	/**
	 * Ends in "?" so a caller appends its query parameters straight after it.
	 */
	public static String versionCheckUrl = downloadHost + "/version/check?";
	public static String debugUploadUrl = statsHost + "/debug/upload";
	public static String crashUrl = statsHost + "/crash";
	public static String webUrl = statsHost + "/web";
	public static String staticUrl = staticHost + "/static";
	/**
	 * 开源协议
	 */
	public static String licenseUrl = staticUrl + "/page/license.html";
	/**
	 * Equals staticUrl + "/2.5". The template pages below hang off it; for example, rankPageUrl
	 * becomes staticHost + "/static/2.5/templates/make/rank.html".
	 */
	public static String staticPageUrl = staticHost + "/static/2.5";
	/**
	 * 排行榜链接
	 */
	public static String rankPageUrl = staticPageUrl + "/templates/make/rank.html";
	/**
	 * 合伙人
	 */
	public static String subordinatePageUrl = staticPageUrl + "/templates/make/subordinate.html";
	/**
	 * 实名认证
	 */
	public static String verifyPageUrl = "https://s.app.example/static/verify/#!/";
	/**
	 * 关注社区及添加好友
	 */
	public static String socialPageUrl = "http://s.app.example/static/2.5/templates/account/social.html";
	/**
	 * The hash-bang route ends in "/", so incomeUrl and spendUrl below append a route name
	 * directly, giving "#!/income" and "#!/spend".
	 */
	public static String virtualCoinUrl = useHttps ? "https://user.app.example/virtualcoin/index/#!/" : "http://stest.app.example/static/trade/#!/";
	/**
	 * 买买币
	 */
	public static String virtualCoinTradeUrl = useHttps ? "https://user.app.example/virtualcoin/index/#!/trade" : "http://stest.app.example/static/trade/#!/trade";
	/**
	 * Built on staticHost, so it follows useHttps only through that host.
	 */
	public static String multiTaskUrl = staticHost + "/static/multiTask/#!/";
	/**
	 * Base for the video and live endpoints. Each child adds a path ending in "/"; for example,
	 * liveStartUrl is apiHost + "/video/live/start/".
	 */
	public static String videoApiUrl = apiHost + "/video";
	/**
	 * 获取视频
	 */
	public static String getVideo133Url = videoApiUrl + "/getvideo/133/";
	/**
	 * 新建视频
	 */
	public static String video100Url = videoApiUrl + "/100/";
	/**
	 * 获取服务器时间
	 */
	public static String videoTimeUrl = videoApiUrl + "/time/673/";
	/**
	 * Tag合并视频并发布
	 */
	public static String video701Url = videoApiUrl + "/701/";
	/**
	 * 上传成功回调
	 */
	public static String video702Url = videoApiUrl + "/702/";
	/**
	 * post a video to piazza
	 */
	public static String piazzaUrl = videoApiUrl + "/piazza/101/";
	/**
	 * piazza模块中搜索视频
	 */
	public static String searchUrl = videoApiUrl + "/search/";
	/**
	 * 汇报直播在线人数
	 */
	public static String liveViewerUrl = videoApiUrl + "/live/viewer/";
	/**
	 * 离开直播间
	 */
	public static String livePauseUrl = videoApiUrl + "/live/pause/";
	/**
	 * 已进入直播间,且是从后台从暂停到恢复    恢复
	 */
	public static String liveRestartUrl = videoApiUrl + "/live/restart/";
	/**
	 * 举报直播视频
	 */
	public static String reportUrl = videoApiUrl + "/report/";
	/**
	 * 获取头条视频列表接口（包含原有的组委会投稿）
	 */
	public static String bannerUrl = videoApiUrl + "/banner/";
	/**
	 * 特色推荐接口
	 */
	public static String catUrl = videoApiUrl + "/cat/";
	/**
	 * 用于piazza模块，获取piazza首页数据的api
	 */
	public static String indexUrl = videoApiUrl + "/index/";
	/**
	 * 回复点赞数
	 */
	public static String praiseUrl = videoApiUrl + "/praise/configurable/";
	/**
	 * 获取地图数据
	 */
	public static String mapCategoryUrl = videoApiUrl + "/map/category/";
	/**
	 * 直播地图
	 */
	public static String liveMapUrl = videoApiUrl + "/live/map/new/list/";
	/**
	 * Shares its prefix with mapCategoryUrl; the extra "list/" segment makes it a separate
	 * endpoint.
	 */
	public static String mapCategoryListUrl = videoApiUrl + "/map/category/list/";
	/**
	 * 获取每个分类下的视频个数
	 */
	public static String gisCategoryCountUrl = videoApiUrl + "/gis/category/count/v3/";
	/**
	 * 获取每个视频的回放时间
	 */
	public static String vodLimitTimeUrl = videoApiUrl + "/vod/limit/time/";
	/**
	 * 提现记录
	 */
	public static String payLogUrl = videoApiUrl + "/my/pay/log/";
	/**
	 * 打赏接口
	 */
	public static String payUrl = videoApiUrl + "/pay/";
	/**
	 * 第一次获取服务器下发的host
	 */
	public static String getShostUrl = videoApiUrl + "/getshost/";
	/**
	 * 开启直播
	 */
	public static String liveStartUrl = videoApiUrl + "/live/start/";
	/**
	 * 预开启直播
	 */
	public static String livePreopenUrl = videoApiUrl + "/live/preopen/";
	/**
	 * 获取直播列表
	 */
	public static String live101Url = videoApiUrl + "/live/101/";
	/**
	 * 加入直播间
	 */
	public static String joinUrl = videoApiUrl + "/join/";
	/**
	 * 点击数量
	 */
	public static String count101Url = videoApiUrl + "/count/101/";
	/**
	 * 点赞数量
	 */
	public static String count102Url = videoApiUrl + "/count/102/";
	/**
	 * 评论数量
	 */
	public static String count103Url = videoApiUrl + "/count/103/";
	/**
	 * Sits beside getVideo133Url above. API_GET_VIDEO_INFOS below holds this one, and
	 * API_GET_VIDEO_INFO holds the 133 variant.
	 */
	public static String getVideo132Url = videoApiUrl + "/getvideo/132/";
	/**
	 * 录播视频评论列表
	 */
	public static String video103Url = videoApiUrl + "/103/";
	/**
	 * 录播视频发布评论
	 */
	public static String video104Url = videoApiUrl + "/104/";
	/**
	 * 开始向服务器推送实时视频
	 */
	public static String startV2Url = videoApiUrl + "/startv2/";
	/**
	 * 停止向服务器推送实时视频
	 */
	public static String stopUrl = videoApiUrl + "/stop/";
	/**
	 * 停止直播
	 */
	public static String liveStopUrl = videoApiUrl + "/live/stop/";
	/**
	 * 用户分享视频链接
	 */
	public static String shareUrl = videoApiUrl + "/share/";


	/**
	 * Base for the user's own data. profileUrl and myProfileUrl below build the identical string.
	 */
	public static String myUrl = apiHost + "/my";
	/**
	 * 关注用户
	 */
	public static String focusNewUrl = myUrl + "/focus/new/";
	/**
	 * 关注检查
	 */
	public static String focusCheckUrl = myUrl + "/focus/check/";
	/**
	 * 取消关注或删除用户的关注
	 */
	public static String focusCancelUrl = myUrl + "/focus/cancel/";
	/**
	 * 关注列表
	 */
	public static String focusListUrl = myUrl + "/focus/list/";
	/**
	 * 获取个人资料
	 */
	public static String profileUrl = myUrl + "/profile/";
	/**
	 * startUpInfoUrl below holds this same string.
	 */
	public static String startupUrl = myUrl + "/startup/";
	public static String sUserUrl = myUrl + "/s/user/";
	/**
	 * 删除视频接口
	 */
	public static String videoDelUrl = myUrl + "/video/del/";
	/**
	 * 用户信息接口
	 */
	public static String userHomeInfoUrl = myUrl + "/user/%s/home/info/";
	/**
	 * 用户视频接口
	 */
	public static String userVideoUrl = myUrl + "/user/%s/video/";
	/**
	 * 查询视频
	 */
	public static String videoUrl = myUrl + "/video/";
	/**
	 * 我的个人信息
	 */
	public static String myProfileUrl = myUrl + "/profile/";
	/**
	 * 获取认证信息
	 */
	public static String certificationsUrl = myUrl + "/certifications/";
	/**
	 * 查询认证信息接口
	 */
	public static String certificationsQueryUrl = myUrl + "/certifications/query/";

	/**
	 * 任务接口
	 */
	public static String taskUrl = apiHost + "/task";
	/**
	 * The task endpoints below all extend taskUrl. configUrl and cateTaskAdUrl further down add
	 * two more paths on the same base.
	 */
	public static String taskSendListUrl = taskUrl + "/send/list/";
	public static String taskUserInfoUrl = taskUrl + "/user/info/";
	public static String taskVideoUrl = taskUrl + "/video/";
	/**
	 * 获取某个视频的任务及用户的领取情况
	 */
	public static String taskUserListUrl = taskUrl + "/user/list/";
	/**
	 * 用户参与某项任务
	 */
	public static String taskAddUrl = taskUrl + "/add/";

	public static String taskEventAddUrl = taskUrl + "/event/add/";

	public static String taskAddMultiUrl = taskUrl + "/add/multi/";

	public static String taskShowDetailUrl = taskUrl + "/show/detail/";

	public static String taskStartUrl = taskUrl + "/start/";

	public static String taskMtaskDetailUrl = taskUrl + "/mtask/detail/";

	public static String taskVideoReceiveUrl = taskUrl + "/video/receive/";

	/**
	 * A separate path from taskMtaskDetailUrl. multiTaskDetailUrl holds this one, and
	 * amVodTaskDetailUrl holds the other.
	 */
	public static String taskV2MtaskDetailUrl = taskUrl + "/v2/mtask/detail/";

	public static String taskVideoListUrl = taskUrl + "/video/list/";

	public static String taskV2ListUrl = taskUrl + "/v2/list/";

	/**
	 * danmuServer below is this same string, while the gag and danmu endpoints add their paths to
	 * it.
	 */
	public static String barrUrl = apiHost + "/barr";
	/**
	 * 查询用户禁言状态
	 */
	public static String gagUserQueryUrl = barrUrl + "/gag/user/query/";
	/**
	 * 不禁言
	 */
	public static String gagRemoveUrl = barrUrl + "/gag/remove/";
	/**
	 * 禁言
	 */
	public static String gagAddUrl = barrUrl + "/gag/add/";
	/**
	 * 获取弹幕
	 */
	public static String danmuUrl = barrUrl + "/danmu/";
	/**
	 * 添加弹幕
	 */
	public static String danmuV2Url = barrUrl + "/danmuv2/";

	/**
	 * The gift list is exposed twice below, as getGiftDataUrl and GIFT_DATA_API.
	 */
	public static String giftUrl = apiHost + "/gift";
	/**
	 * 发送礼物
	 */
	public static String giftSendUrl = giftUrl + "/send/";
	/**
	 * 获取礼物列表
	 */
	public static String giftPullUrl = giftUrl + "/pull/";


	/**
	 * Each of the seven red-packet endpoints here gets exactly one caller-facing name in the 红包
	 * group below.
	 */
	public static String redpacketUrl = apiHost + "/redpacket";
	/**
	 * 抢红包接口（一并获取红包详情）
	 */
	public static String redpacketOpenUrl = redpacketUrl + "/open/";
	/**
	 * 发送红包接口
	 */
	public static String redpacketSendUrl = redpacketUrl + "/send/";
	/**
	 * 获取红包详情
	 */
	public static String redpacketFetchDetailUrl = redpacketUrl + "/fetch/detail/";
	public static String redpacketMyFreeListUrl = redpacketUrl + "/myfreelist/";
	/**
	 * 随机生成红包文字信息接口
	 */
	public static String redpacketRandTitleUrl = redpacketUrl + "/randtitle/";
	/**
	 * 红包视图里发视频，点击红包时检查红包状态
	 */
	public static String redpacketFetchCheckUrl = redpacketUrl + "/fetch/check/";
	/**
	 * 获取自己红包列表和领取人列表
	 */
	public static String redpacketQueryMyOpenUrl = redpacketUrl + "/query/my/open/";

	/**
	 * Several user endpoints have more than one name below. For example, userEditUrl backs
	 * updateAccountUrl, updateUserInfoUrl, MODIFY_USER_INFO and, through updateAccountUrl,
	 * UPDATE_USER_INFO.
	 */
	public static String userUrl = apiHost + "/user";
	/**
	 * 获取非好友列表接口
	 */
	public static String userRandomUrl = userUrl + "/random/";
	/**
	 * 按硬件码查询用户，如软件登录后，检查以前是否注册过
	 */
	public static String userHwQueryUrl = userUrl + "/hw/query/";
	/**
	 * 查询富人榜信息
	 */
	public static String userLevelRichQueryUrl = userUrl + "/level/rich/query/";
	/**
	 * 编辑用户
	 */
	public static String userEditUrl = userUrl + "/edit/";
	/**
	 * 上传头像
	 */
	public static String userAvatarUploadUrl = userUrl + "/avatar/upload/";
	/**
	 * 发送验证码
	 */
	public static String userMobileSendUrl = userUrl + "/mobile/send/";
	/**
	 * 校验验证码
	 */
	public static String userMobileVerifyUrl = userUrl + "/mobile/verify/";
	/**
	 * 注销
	 */
	public static String userLogoutUrl = userUrl + "/logout/";
	/**
	 * 微信登录
	 */
	public static String userLoginWeixinUrl = userUrl + "/login/weixin/";
	/**
	 * 查询微信是否绑定过手机信息
	 */
	public static String userAppQueryBindWeixinUrl = userUrl + "/app/query/bind/weixin/";
	/**
	 * 绑定手机号
	 */
	public static String userMobileBindUrl = userUrl + "/mobile/bind/";
	/**
	 * 绑定微信
	 */
	public static String userAppBindWeixinUrl = userUrl + "/app/bind/weixin/";
	/**
	 * 查询认证状态
	 */
	public static String userAppQueryAuthStatusUrl = userUrl + "/app/query/auth/status/";
	/**
	 * 用户绑定第三方账号信息
	 */
	public static String userThirdBindUrl = userUrl + "/third/bind/";
	/**
	 * 添加黑名单
	 */
	public static String userBlacklistAddUrl = userUrl + "/blacklist/add/";
	/**
	 * 查询用户是否存在于黑名单中
	 */
	public static String userBlacklistInlistUrl = userUrl + "/blacklist/inlist/";
	/**
	 * 将用户移除黑名单
	 */
	public static String userBlacklistRemoveUrl = userUrl + "/blacklist/remove/";
	/**
	 * 发布挑战任务列表
	 */
	public static String gfTaskUrl = apiHost + "/gf_task";
	/**
	 * gf_task列表接口
	 */
	public static String gfTaskListUrl = gfTaskUrl + "/list/";
	/**
	 * gf_task顶部广告接口
	 */
	public static String gfTaskHeadAdUrl = gfTaskUrl + "/head/ad/";
	/**
	 * 查询我已报名的比赛列表
	 */
	public static String gfTaskMineUrl = gfTaskUrl + "/mine/";
	/**
	 * 参加此次比赛的用户（个/群） 相当于排行榜
	 */
	public static String gfTaskAwardUserUrl = gfTaskUrl + "/%s/award_user/";
	/**
	 * 验证用户是否在参与区域内
	 */
	public static String gfTaskCheckAreaUrl = gfTaskUrl + "/%s/check/area/";
	/**
	 * 参加挑战赛事
	 */
	public static String gfTaskJoinUrl = gfTaskUrl + "/%s/join/?hw_id=%s";
	/**
	 * 挑战任务详情接口
	 */
	public static String gfTaskDetailUrl = gfTaskUrl + "/%s/detail/";
	/**
	 * 分页获取视频列表 自己拍的
	 */
	public static String gfTaskVideosUrl = gfTaskUrl + "/%s/videos/";

	/**
	 * gftask_act 接口视频上传成功回调
	 */
	public static String gftaskActVideoUrl = apiHost + "/gftask/act/video/";

	/**
	 * 系统消息列表
	 */
	public static String msgSysListUrl = apiHost + "/msg/sys/list/";

	//虚拟币（金币）

	/**
	 * 虚拟币收益查询
	 */
	public static String virtualCoinIncomeQueryUrl = apiHost + "/virtualcoin/income/query";
	/**
	 * 虚拟币剩余查询
	 */
	public static String virtualCoinSpendQueryUrl = apiHost + "/virtualcoin/spend/query";

	/**
	 * 统计
	 */
	public static String pushStatisticsClickUrl = apiHost + "/pushservice/statistics/click/";

	//分销
	/**
	 * 渠道分销统计跳转
	 */
	public static String shareOcellusUrl = "http://my.m.partner.example/share/ocellus/";

	/**
	 * createPayOrderUrl below holds this endpoint.
	 */
	public static String purchaseAddUrl = apiHost + "/purchase/add/";
	//上传网络测速
	public static String speedUploadUrl = "http://stats.app.example/speed/upload";

	/*
	 * Names the callers read. Where an endpoint above serves the same request the name stands
	 * for it; the rest are paths on the same hosts.
	 */
	//服务器
	public static String liveServer = videoApiUrl;
	/**
	 * liveServer and videoApiHost both hold videoApiUrl, so any path added to them lands under
	 * "/video".
	 */
	public static String videoApiHost = videoApiUrl;
	public static String danmuServer = barrUrl;
	/**
	 * These names hold apiHost itself with no path segment, so callers must supply the whole path.
	 */
	public static String taskServer = apiHost;
	public static String gfTaskServer = apiHost;
	/**
	 * videoServer and focusHost hold myUrl, not the video base.
	 */
	public static String videoServer = myUrl;
	public static String rewardServer = apiHost;
	public static String redPacketServer = apiHost;
	public static String pushServer = apiHost;
	public static String accountServer = apiHost;
	public static String userServer = apiHost;
	public static String searchHost = apiHost;
	public static String piazzaHost = apiHost;
	public static String focusHost = myUrl;
	public static String webServer = statsHost;
	/**
	 * Adds "/liveroom" to apiHost, a segment no endpoint above uses.
	 */
	public static String liveRoomHost = apiHost + "/liveroom";
	public static String messageHost = msgHost;
	/**
	 * Port paired with messageHost. Neither value carries a scheme.
	 */
	public static int messagePort = 9000;
	/**
	 * Task config path under taskUrl, declared here rather than with the task group.
	 */
	public static String configUrl = taskUrl + "/config/";

	//账号
	public static String updateGenderUrl = userRandomUrl;
	/**
	 * The value is copied when the class loads, so reassigning userHwQueryUrl later leaves this
	 * field and GET_USER_INFO unchanged.
	 */
	public static String getUserInfoUrl = userHwQueryUrl;
	public static String getRichUserInfoUrl = userLevelRichQueryUrl;
	public static String updateAccountUrl = userEditUrl;
	public static String updateUserInfoUrl = userEditUrl;
	public static String uploadAvatarUrl = userAvatarUploadUrl;
	public static String randomUserUrl = userRandomUrl;
	public static String checkAccountInfoUrl = userAppQueryBindWeixinUrl;
	public static String bindMobileUrl = userMobileBindUrl;
	public static String bindAuthAccountUrl = userAppBindWeixinUrl;
	/**
	 * Holds userLoginWeixinUrl.
	 */
	public static String loginWithCodeUrl = userLoginWeixinUrl;
	public static String getBindInfoUrl = userThirdBindUrl;
	/**
	 * loginByMobileUrl and API_CHECK_PHONE both hold userMobileVerifyUrl.
	 */
	public static String loginByMobileUrl = userMobileVerifyUrl;
	/**
	 * syncWithCodeUrl and setPushSettingUrl are new paths on userUrl with no matching endpoint
	 * above.
	 */
	public static String syncWithCodeUrl = userUrl + "/sync/";
	public static String getAttestationStatusUrl = userAppQueryAuthStatusUrl;
	public static String setPushSettingUrl = userUrl + "/push/setting/";
	public static String addToBlacklistUrl = userBlacklistAddUrl;
	public static String queryIsBlackUrl = userBlacklistInlistUrl;
	public static String removeFromBlacklistUrl = userBlacklistRemoveUrl;
	/**
	 * The upper-case names repeat earlier entries; API_GET_CHECK_CODE holds userMobileSendUrl.
	 */
	public static String API_GET_CHECK_CODE = userMobileSendUrl;
	public static String API_CHECK_PHONE = userMobileVerifyUrl;
	public static String GET_USER_INFO = getUserInfoUrl;
	public static String UPDATE_USER_INFO = updateAccountUrl;
	public static String MODIFY_USER_INFO = userEditUrl;
	public static String UPLOAD_AVATAR = uploadAvatarUrl;
	/**
	 * CREATE_RANDOM_USER, randomUserUrl and updateGenderUrl all hold userRandomUrl.
	 */
	public static String CREATE_RANDOM_USER = userRandomUrl;

	//个人
	public static String focusReportUrl = focusNewUrl;
	public static String cancelFocusUrl = focusCancelUrl;
	public static String cancelFocusRecheckUrl = focusCheckUrl;
	public static String fansOrFocusListUrl = focusListUrl;
	/**
	 * No endpoint above matches this one; it adds "/balance/" to myUrl.
	 */
	public static String balanceUrl = myUrl + "/balance/";
	public static String startUpInfoUrl = startupUrl;
	/**
	 * Sits under userUrl, not under the video search in searchUrl.
	 */
	public static String searchAnchorsUrl = userUrl + "/search/";
	public static String deleteCopyrightVideoUrl = videoDelUrl;
	/**
	 * Contains one %s in the user segment: String.format(userInfoUrl, "5") gives myUrl +
	 * "/user/5/home/info/".
	 */
	public static String userInfoUrl = userHomeInfoUrl;
	/**
	 * Also needs one %s, in the same segment. userVideosUrl on the next line holds the plain
	 * "/video/" path instead.
	 */
	public static String userDetailVideosUrl = userVideoUrl;
	public static String userVideosUrl = videoUrl;
	/**
	 * Same text as the profile endpoint, since profileUrl and myProfileUrl are identical strings.
	 */
	public static String userInfoDataUrl = myProfileUrl;
	public static String zhimaAttestationUrl = certificationsUrl;
	public static String fetchBaseResultUrl = certificationsQueryUrl;

	//任务
	public static String releaseTaskRecordsUrl = taskSendListUrl;
	public static String userTaskInfoUrl = taskUserInfoUrl;
	public static String videoTaskInfoUrl = taskVideoUrl;
	public static String waitAppointmentAnchorsUrl = taskUserListUrl;
	public static String addTaskUrl = taskAddUrl;
	public static String postTaskEventUrl = taskEventAddUrl;
	public static String addRecordTaskUrl = taskAddMultiUrl;
	public static String appointmentTaskDetailUrl = taskShowDetailUrl;
	public static String startTaskUrl = taskStartUrl;
	public static String amVodTaskDetailUrl = taskMtaskDetailUrl;
	public static String finishTaskUrl = taskVideoReceiveUrl;
	public static String multiTaskDetailUrl = taskV2MtaskDetailUrl;
	public static String multiTaskVideoListUrl = taskVideoListUrl;
	public static String recordTaskListUrl = taskV2ListUrl;
	/**
	 * A new path on taskUrl with no matching endpoint above.
	 */
	public static String cateTaskAdUrl = taskUrl + "/cate/ad/";

	//挑战任务
	public static String getPrizeTaskListUrl = gfTaskListUrl;
	public static String getTaskAdsUrl = gfTaskHeadAdUrl;
	public static String getPrizeTaskRecordsUrl = gfTaskMineUrl;
	/**
	 * The gf_task names here keep their %s placeholders, so each must be formatted before a
	 * request.
	 */
	public static String getLevelUsersUrl = gfTaskAwardUserUrl;
	public static String reportLocationUrl = gfTaskCheckAreaUrl;
	/**
	 * Takes two %s values: the segment after gf_task, then the hw_id value.
	 * String.format(submitVideoViewUrl, "12", "ab") gives apiHost + "/gf_task/12/join/?hw_id=ab".
	 */
	public static String submitVideoViewUrl = gfTaskJoinUrl;
	public static String getTaskDetailsUrl = gfTaskDetailUrl;
	public static String getCategoryVideosUrl = gfTaskVideosUrl;
	/**
	 * CHECK_AREA_URL and TASK_DETAILS_URL repeat reportLocationUrl and getTaskDetailsUrl.
	 */
	public static String CHECK_AREA_URL = gfTaskCheckAreaUrl;
	public static String TASK_DETAILS_URL = gfTaskDetailUrl;

	//红包
	public static String openRedPacketUrl = redpacketOpenUrl;
	public static String sendRedPacketUrl = redpacketSendUrl;
	public static String anchorRedPacketDetailUrl = redpacketFetchDetailUrl;
	public static String myFreeRedPacketsUrl = redpacketMyFreeListUrl;
	public static String randTitleUrl = redpacketRandTitleUrl;
	public static String checkReceiveRedPacketUrl = redpacketFetchCheckUrl;
	public static String watchLivingRedPacketAmountUrl = redpacketQueryMyOpenUrl;

	//弹幕 礼物
	public static String getDontSpeakStatusUrl = gagUserQueryUrl;
	/**
	 * muteUserUrl maps to gag/add and unmuteUserUrl maps to gag/remove.
	 */
	public static String muteUserUrl = gagAddUrl;
	public static String unmuteUserUrl = gagRemoveUrl;
	public static String getBarrListUrl = danmuUrl;
	public static String sendBarrUrl = danmuV2Url;
	public static String sendGiftUrl = giftSendUrl;
	public static String getGiftDataUrl = giftPullUrl;
	/**
	 * Holds the same endpoint as getGiftDataUrl.
	 */
	public static String GIFT_DATA_API = giftPullUrl;

	//其他
	public static String videoIsActUrl = videoApiUrl + "/isact/";
	public static String systemNotifyUrl = msgSysListUrl;
	public static String ticketIncomeUrl = virtualCoinIncomeQueryUrl;
	public static String coinOutUrl = virtualCoinSpendQueryUrl;
	public static String reportPushUrl = pushStatisticsClickUrl;
	public static String createPayOrderUrl = purchaseAddUrl;
	/**
	 * Holds speedUploadUrl, a plain-HTTP stats address written out in full rather than built from
	 * statsHost.
	 */
	public static String uploadFileUrl = speedUploadUrl;
	/**
	 * UPLOAD_URL and the two qiniu entries are new paths on videoApiUrl.
	 */
	public static String UPLOAD_URL = videoApiUrl + "/upload/";
	public static String URL_SERVER_TIME = videoTimeUrl;
	public static String URL_QINIU_BUCKET = videoApiUrl + "/qiniu/bucket/";
	public static String URL_QINIU_ACCESS_TOKEN = videoApiUrl + "/qiniu/token/";

	//视频
	public static String categoryVideosUrl = videoApiUrl + "/category/videos/";
	public static String nearbyVideosUrl = videoApiUrl + "/nearby/";
	public static String videoAudienceUrl = liveViewerUrl;
	public static String searchVideosUrl = searchUrl;
	public static String indexBannerUrl = bannerUrl;
	public static String categoryUrl = catUrl;
	/**
	 * Ends in "/", so its children append without a leading slash; for example, tradeListUrl is
	 * apiHost + "/video/trade/list/".
	 */
	public static String tradeBaseUrl = videoApiUrl + "/trade/";
	public static String tradeListUrl = tradeBaseUrl + "list/";
	public static String tradeDetailUrl = tradeBaseUrl + "detail/";
	public static String tradeVideosUrl = tradeBaseUrl + "videos/";
	public static String API_GET_USER_VIDEOS = userVideosUrl;
	public static String API_GET_CATEGORY_VIDEOS = categoryVideosUrl;
	public static String API_SEARCH_VIDEOS = searchVideosUrl;
	public static String API_GET_VIDEO_AUDIENCE = videoAudienceUrl;
	/**
	 * Group stop maps to the live pause endpoint, and group resume maps to live restart.
	 */
	public static String API_ACT_VIDEO_GROUP_STOP = livePauseUrl;
	public static String API_ACT_VIDEO_GROUP_RESUME = liveRestartUrl;
	public static String API_REPORT_VIDEO = reportUrl;
	public static String API_GET_INDEX_BANNER = indexBannerUrl;
	public static String API_GET_CATETORY = categoryUrl;
	public static String API_GET_NEARBY = nearbyVideosUrl;
	public static String API_GET_PRAISE_DATAINFO = praiseUrl;
	/**
	 * PRAISE_DATA_API and API_GET_PRAISE_DATAINFO both hold praiseUrl.
	 */
	public static String PRAISE_DATA_API = praiseUrl;
	public static String API_GET_VIDEO_CATEGORY_LIST = mapCategoryListUrl;
	/**
	 * Map search uses the live map list, while the next search uses mapCategoryUrl.
	 */
	public static String API_GET_MAP_SERCH = liveMapUrl;
	public static String API_GET_MAP_NEXT_SERCH = mapCategoryUrl;
	public static String API_GET_MAP_LIVE_COUNT = gisCategoryCountUrl;
	public static String API_GET_VIDEO_RECORD_TIME = vodLimitTimeUrl;
	/**
	 * The find/video pair sits under myUrl, unlike most API_ names, which sit on videoApiUrl.
	 */
	public static String API_PAGE_FIND_VIDEO = myUrl + "/find/video/";
	public static String API_MARK_VIDEO = myUrl + "/find/video/mark/";
	public static String API_CHECK_START_TYPE = videoApiUrl + "/live/starttype/";
	public static String API_LIVE_START = liveStartUrl;
	public static String API_CHECK_CAN_START = videoApiUrl + "/live/canstart/";
	public static String API_CHANGE_LIVE_STATUS = videoApiUrl + "/live/status/";
	public static String API_GET_VIDEO_INFO = getVideo133Url;
	public static String API_SAVE_GROUP_INFO = videoApiUrl + "/group/save/";
	/**
	 * Holds count102Url, the 点赞数量 endpoint.
	 */
	public static String API_PRAISE_VIDEO = count102Url;
	public static String API_IS_VIDEO_PRAISE = videoApiUrl + "/praise/check/";
	public static String API_GET_VIDEO_INFOS = getVideo132Url;
	public static String API_MODIFY_VIDEO_TITLE = myUrl + "/video/rename/";
	public static String API_MODIFY_VIDEO_PUBLIC = myUrl + "/video/public/";
	public static String API_VIDEO_START = startV2Url;
	public static String API_ACT_VIDEO_LIVE_FINISH = liveStopUrl;
	public static String API_ACT_VIDEO_GROUP_CANCEL = videoApiUrl + "/group/cancel/";
	public static String API_ACT_VIDEO_SHARE = shareUrl;
	/**
	 * These two are not URLs but plain string keys kept alongside the endpoints.
	 */
	public static String CACHE_CATEGORY_VIDEO = "category_video";
	public static String NETWORK_ERROR = "network_error";

	//页面
	public static String AGREEMENT_URL = staticUrl + "/page/agreement.html";
	/**
	 * Holds virtualCoinUrl, so it follows useHttps the same way.
	 */
	public static String RECHARGE_URL = virtualCoinUrl;
	public static String URL_OFFICIAL_ACCOUNT = socialPageUrl;
	public static String URL_ME = staticPageUrl + "/templates/me/index.html";
	/**
	 * One %s fills the vid value; for example, String.format(URL_SELL_VIDEO, "7") ends in
	 * "sell.html?vid=7".
	 */
	public static String URL_SELL_VIDEO = staticPageUrl + "/templates/trade/sell.html?vid=%s";
	/**
	 * Both withdrawal URLs end in "?hw_id=", so the caller appends the value by concatenation, not
	 * String.format.
	 */
	public static String DRAWAL_ALIPAY_URL = userHost + "/drawal/alipay/?hw_id=";
	public static String DRAWAL_PHONE_URL = userHost + "/drawal/phone/?hw_id=";
	public static String rankListUrl = rankPageUrl;
	public static String yhbUrl = staticPageUrl + "/templates/make/yhb.html";
	/**
	 * Holds the verify page written out in full, so it stays HTTPS whatever useHttps is.
	 */
	public static String expertUrl = verifyPageUrl;
	public static String incomeUrl = virtualCoinUrl + "income";
	public static String spendUrl = virtualCoinUrl + "spend";
	public static String priceUrl = staticPageUrl + "/templates/make/price.html";
	/**
	 * The discover, trade and task pages all sit under staticPageUrl + "/templates/".
	 */
	public static String discoverHotUrl = staticPageUrl + "/templates/discover/hot.html";
	public static String mapSearchUrl = staticPageUrl + "/templates/discover/mapsearch.html";
	public static String discoverSquareUrl = staticPageUrl + "/templates/discover/square.html";
	public static String squareSearchUrl = staticPageUrl + "/templates/discover/search.html";
	public static String discoverTradeUrl = staticPageUrl + "/templates/discover/trade.html";
	public static String videoDetailPageUrl = staticPageUrl + "/templates/discover/video.html";
	public static String tradeVideoListUrl = staticPageUrl + "/templates/me/trade.html";
	public static String taskListUrl = staticPageUrl + "/templates/task/list.html";
	public static String taskPublishUrl = staticPageUrl + "/templates/task/publish.html";
	/**
	 * A second name for taskPublishUrl.
	 */
	public static String TASK_PUBLISH_URL = taskPublishUrl;
	/**
	 * Like every entry here, this is a fixed string once the class has loaded.
	 */
	public static String taskScheduleUrl = staticPageUrl + "/templates/task/schedule.html";
}
