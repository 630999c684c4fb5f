/*
 * Wraps the ringback SDK and a companion HTTP endpoint behind one process-wide singleton. Each
 * call runs on TaskExecutor and reports a BaseResult subtype through a ResultDispatcher.
 * Initialization runs through checkSdkInit, checkSmsInit, prepareInit, initSdk and smsLogin, which
 * update the shared initState and authType. Most SDK calls first run loadCmccLib so the native
 * library is loaded once. Replies arrive either as SDK objects copied into result fields or as XML
 * parsed by parseResponse and parseToneResponse. Most finished operations go through onResult,
 * which sends statistics and keeps per-number status maps and a ten-minute cache keyed by the
 * msisdn field; queryStatusByMdn sets msisdn, and checkCrbtStatus and queryAllStatus read those
 * maps to skip network calls.
 */
package com.melnodex.util.cache;

import com.melnodex.util.DeviceInfo;
import android.app.Activity;
import android.content.Context;

import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.CrbtListRsp;
import com.cmsc.cmmusic.common.data.CrbtOpenCheckRsp;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.ToneInfo;
import com.cmsc.cmmusic.init.GetAppInfo;
import com.cmsc.cmmusic.init.GetAppInfoInterface;
import com.cmsc.cmmusic.init.InitCmmInterface;
import com.cmsc.cmmusic.init.SmsLoginInfoRsp;
import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.RingDDApp;
import app.observer.ObserverHub;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.ServerConfig;
import com.melnodex.util.StringUtils;
import com.melnodex.util.TaskExecutor;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.result.ResultTypes.BizDetail;
import com.melnodex.util.result.ResultTypes.ChannelResult;
import com.melnodex.util.result.ResultTypes.ChannelResult.ChannelType;
import com.melnodex.util.result.ResultTypes.CountResult;
import com.melnodex.util.result.ResultTypes.DetailWrapperResult;
import com.melnodex.util.result.ResultTypes.ItemData;
import com.melnodex.util.result.ResultTypes.ItemsResult;
import com.melnodex.util.result.ResultTypes.MusicResult;
import com.melnodex.util.result.ResultTypes.PairResult;
import com.melnodex.util.result.ResultTypes.ReasonResult;
import com.melnodex.util.result.ResultTypes.SimpleTextResult;
import com.melnodex.util.result.ResultTypes.StringResult;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class ChinaMobileUtils {
  /**
   * Created eagerly at class load, so the constructor's RingDDApp.getContext() call happens then;
   * every caller shares this one instance and all of its mutable state.
   */
  private static final ChinaMobileUtils INSTANCE = new ChinaMobileUtils();
  /**
   * Application context captured once; several background tasks check it for null and then return
   * without dispatching, so a dispatcher may never be called.
   */
  private Context context;

  /**
   * Set once System.loadLibrary succeeds in loadCmccLib; later calls skip the load, while a failed
   * load leaves it false so the next call tries again.
   */
  private boolean jniLoaded;
  /**
   * Set only after InitCmmInterface.initSDK returns without throwing, so a failed attempt leaves
   * it false and the next initSdk call retries.
   */
  private boolean sdkInitialized;

  /**
   * Progress of the most recent init or login step; the check methods write checking or
   * initializing first, and their tasks write success or fail when they end.
   */
  public enum InitState {
    none, checking, initializing, success, fail,
  }

  /**
   * Written by several independent async tasks, so it reflects whichever of them finished last.
   */
  private InitState initState = InitState.none;
  /**
   * Channel found by the last checkSdkInit run; none until that method has completed once.
   */
  private ChannelType authType = ChannelType.none;

  private boolean monthOpened;
  private String token;
  private String msisdn;
  private String emptyText = "";

  /**
   * One shared instance returned for most failures; receivers all get the same object, so any
   * change to its fields would be seen by every later failure.
   */
  private static final BaseResult maintenanceResult = new BaseResult("-1", "对不起，中国移动的彩铃服务正在进行系统维护，请谅解");

  /**
   * Pairs a cached value with the moment it was stored, in milliseconds from
   * System.currentTimeMillis.
   */
  private class CacheEntry {
    public String value;
    public long timestamp;

    public CacheEntry(String v, long time) {
      value = v;
      timestamp = time;
    }

    /**
     * Fresh while younger than cacheSeconds; with the default 600 seconds, an entry stored at
     * 1,000,000 ms is still fresh at 1,500,000 ms (500,000 < 600,000) and stale from 1,600,000 ms
     * on.
     */
    public boolean isFresh() {
      return System.currentTimeMillis() - timestamp < cacheSeconds * 1000;
    }
  }

  /**
   * Lifetime in seconds shared by CacheEntry and the stored SMS code in getSmsCode; 10 * 60 gives
   * 600.
   */
  private int cacheSeconds = 10 * 60;
  /**
   * Keyed by phone number; onResult stores the token field here after successful month, order,
   * open and SMS login commands and removes the entry after a failed SMS login.
   */
  private HashMap<String, CacheEntry> cache = new HashMap<String, CacheEntry>();
  /**
   * Phone number to the last month subscription outcome; only a stored true lets later status
   * queries skip the request.
   */
  private HashMap<String, Boolean> monthStatusCache = new HashMap<String, Boolean>();
  /**
   * Phone number to the last ringback open check outcome, written by onResult for the open check
   * command.
   */
  private HashMap<String, Boolean> cailingStatusCache = new HashMap<String, Boolean>();

  private ChinaMobileUtils() {
    context = RingDDApp.getContext();
  }

  /**
   * Read from remote server config on every call, so a changed config value takes effect on the
   * next request.
   */
  private String getMonthId() {
    return ServerConfig.getInstance().getString("cmcc_month_id");
  }

  public static ChinaMobileUtils getInstance() {
    return INSTANCE;
  }

  /**
   * Checks the in-memory cache under the phone number first, then preferences under phone +
   * "_smscode" with its save time under phone + "_smscode_gettime"; each must be younger than
   * cacheSeconds. A fresh memory entry wins even if a newer code sits in preferences. A missing
   * save time reads as 0, which is always stale, and every other case returns "".
   */
  public String getSmsCode(String phoneNumber) {
    String ret = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), phoneNumber + "_smscode", "");
    long time = PreferenceUtil.getLong(RingDDApp.getContext(), phoneNumber + "_smscode_gettime", 0);
    if (cache.containsKey(phoneNumber) && cache.get(phoneNumber).isFresh()) {
      return cache.get(phoneNumber).value;
    } else if (!StringUtils.isEmpty(ret) && (System.currentTimeMillis() - time < cacheSeconds * 1000)) {
      return ret;
    } else {
      return "";
    }
  }

  /**
   * 解析XML专有方法+++++++++++++++++++++++++++++.
   */
  private String getNodeText(Node node) {
    // Returns the value of the node's first child, which for an element holding only text is that
    // text; a node with no children gives "", and a DOMException is printed and also gives "".
    String ret = "";
    try {
      if (node != null && node.getFirstChild() != null) {
        ret = node.getFirstChild().getNodeValue();
      }
    } catch (DOMException e) {
      e.printStackTrace();
    }

    return ret;
  }

  /**
   * Parses an XML reply into a result type chosen by method: "method_get_ringback_policy" gives a
   * MusicResult and "method_get_crbt_month_policy" gives a DetailWrapperResult. Null or empty
   * input, an unknown method, or any parse exception returns null, since ret is assigned only
   * after a branch completes.
   */
  private BaseResult parseResponse(String result, String method) {
    BaseResult ret = null;
    if (result == null || result.equals("")) {
      return ret;
    }
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      if (factory != null) {
        // Entity references in the reply are kept as reference nodes rather than replaced by their
        // text.
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        if (builder != null) {
          String encoding = "utf-8";
          // The reply string is turned into UTF-8 bytes so the parser reads a byte stream; an
          // UnsupportedEncodingException from this step is caught below.
          Document dom = builder.parse(new InputSource(new ByteArrayInputStream(result.getBytes(encoding))));
          if (dom != null) {
            Element rs = dom.getDocumentElement();
            if (rs != null) {
              NodeList rootElements = rs.getChildNodes();
              if (rootElements != null) {
                // Only direct children of the root element are read here; nested elements are
                // reached through the inner sibling loops.
                if (method.equals("method_get_ringback_policy")) {
                  // Starts with empty BizInfo and MusicInfo objects so these fields are non-null
                  // even when the reply has no matching element.
                  MusicResult musicResult = new MusicResult();
                  musicResult.bizInfo = new BizInfo();
                  musicResult.orderBizInfo = new BizInfo();
                  musicResult.music = new MusicInfo();
                  for (int i = 0; i < rootElements.getLength(); i++) {
                    Node node = rootElements.item(i);
                    if (node.getNodeName().equalsIgnoreCase("resMsg")) {
                      musicResult.message = getNodeText(node);
                    } else if (node.getNodeName().equalsIgnoreCase("resCode")) {
                      musicResult.code = getNodeText(node);
                    } else if (node.getNodeName().equalsIgnoreCase("BizInfo")) {
                      BizInfo bizInfo = new BizInfo();
                      Node bizNode = node.getFirstChild();
                      while (bizNode != null) {
                        // Text nodes between elements, such as whitespace, have no children and
                        // land in the else branch, which only logs.
                        if (bizNode.getNodeName() != null && bizNode.getFirstChild() != null) {
                          if (bizNode.getNodeName().equalsIgnoreCase("bizCode")) {
                            bizInfo.setBizCode(getNodeText(bizNode));
                          } else if (bizNode.getNodeName().equalsIgnoreCase("bizType")) {
                            bizInfo.setBizType(getNodeText(bizNode));
                          } else if (bizNode.getNodeName().equalsIgnoreCase("originalPrice")) {
                            bizInfo.setOriginalPrice(getNodeText(bizNode));
                          } else if (bizNode.getNodeName().equalsIgnoreCase("salePrice")) {
                            bizInfo.setSalePrice(getNodeText(bizNode));
                          } else if (bizNode.getNodeName().equalsIgnoreCase("description")) {
                            bizInfo.setDescription(getNodeText(bizNode));
                          } else if (bizNode.getNodeName().equalsIgnoreCase("resource")) {
                            bizInfo.setResource(getNodeText(bizNode));
                          } else if (bizNode.getNodeName().equalsIgnoreCase("hold2")) {
                            bizInfo.setHold2(getNodeText(bizNode));
                          }
                        } else {
                          AppLog.error("ChinaMobileUtils", "null pointer happens");
                        }
                        bizNode = bizNode.getNextSibling();
                      }
                      // A block with type "11" or "00" becomes the main bizInfo and one with type
                      // "70" becomes orderBizInfo; other types are dropped, and a later block of a
                      // kept type replaces an earlier one.
                      if ("11".equals(bizInfo.getBizType()) || "00".equals(bizInfo.getBizType())) {
                        musicResult.bizInfo = bizInfo;
                      }
                      if ("70".equals(bizInfo.getBizType())) {
                        musicResult.orderBizInfo = bizInfo;
                      }
                    } else if (node.getNodeName().equalsIgnoreCase("monLevel")) {
                      // monLevel text is stored in artist and mobile in title; these result fields
                      // carry values unrelated to their names.
                      musicResult.artist = getNodeText(node);
                    } else if (node.getNodeName().equalsIgnoreCase("mobile")) {
                      musicResult.title = getNodeText(node);
                    }
                  }
                  ret = musicResult;
                } else if (method.equals("method_get_crbt_month_policy")) {
                  // Month policy tags go into BizDetail fields with other names: bizCode to id,
                  // originalPrice to name, salePrice to artist, desc to album, offReason to url,
                  // hold2 to duration.
                  DetailWrapperResult res = new DetailWrapperResult();
                  res.detail = new BizDetail();
                  for (int i = 0; i < rootElements.getLength(); i++) {
                    Node node = rootElements.item(i);
                    if (node.getNodeName().equalsIgnoreCase("resMsg")) {
                      res.message = getNodeText(node);
                    } else if (node.getNodeName().equalsIgnoreCase("resCode")) {
                      res.code = getNodeText(node);
                    } else if (node.getNodeName().equalsIgnoreCase("BizInfoMon")) {
                      Node bizNode = node.getFirstChild();
                      while (bizNode != null) {
                        if (bizNode.getNodeName() != null && bizNode.getFirstChild() != null) {
                          if (bizNode.getNodeName().equalsIgnoreCase("bizCode")) {
                            res.detail.id = getNodeText(bizNode);
                          } else if (bizNode.getNodeName().equalsIgnoreCase("bizType")) {
                            // bizType is not stored
                          } else if (bizNode.getNodeName().equalsIgnoreCase("originalPrice")) {
                            res.detail.name = getNodeText(bizNode);
                          } else if (bizNode.getNodeName().equalsIgnoreCase("salePrice")) {
                            res.detail.artist = getNodeText(bizNode);
                            AppLog.debug("ChinaMobileUtils", "salePrice:" + getNodeText(bizNode));
                          } else if (bizNode.getNodeName().equalsIgnoreCase("desc")) {
                            res.detail.album = getNodeText(bizNode);
                          } else if (bizNode.getNodeName().equalsIgnoreCase("offReason")) {
                            res.detail.url = getNodeText(bizNode);
                          } else if (bizNode.getNodeName().equalsIgnoreCase("hold2")) {
                            res.detail.duration = getNodeText(bizNode);
                          }
                        } else {
                          AppLog.error("ChinaMobileUtils", "null pointer happens");
                        }
                        bizNode = bizNode.getNextSibling();
                      }
                    } else if (node.getNodeName().equalsIgnoreCase("mobile")) {
                      res.title = getNodeText(node);
                    }
                  }
                  ret = res;
                }
              }
            }
          }
        }
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (ParserConfigurationException e) {
      e.printStackTrace();
    } catch (SAXException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (DOMException e) {
      e.printStackTrace();
    }

    return ret;
  }

  /**
   * Parses a reply from the HTTP endpoint in two passes over the root's direct children. The first
   * pass picks the result type from the first recognized element: ToneInfo gives ItemsResult,
   * UserInfo gives StringResult, crbtId gives ReasonResult, streamUrl gives CountResult, and no
   * match leaves a plain BaseResult. The second pass fills resMsg, resCode and the chosen type's
   * own fields. Null or empty input or any parse exception returns null.
   */
  private BaseResult parseToneResponse(String result) {
    BaseResult ret = null;
    if (result == null || result.equals("")) {
      return ret;
    }
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      if (factory != null) {
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        if (builder != null) {
          String encoding = "utf-8";
          Document dom = builder.parse(new InputSource(new ByteArrayInputStream(result.getBytes(encoding))));
          if (dom != null) {
            Element rs = dom.getDocumentElement();
            if (rs != null) {
              // A root without any recognized child still yields a BaseResult that carries only
              // resMsg and resCode.
              ret = new BaseResult();
              NodeList rootElements = rs.getChildNodes();
              if (rootElements != null) {
                for (int i = 0; i < rootElements.getLength(); i++) {
                  Node node = rootElements.item(i);
                  if (node.getNodeName().equalsIgnoreCase("ToneInfo")) {
                    ret = new ItemsResult();
                    ((ItemsResult) ret).items = new ArrayList<ItemData>();
                    break;
                  } else if (node.getNodeName().equalsIgnoreCase("UserInfo")) {
                    ret = new StringResult();
                    break;
                  } else if (node.getNodeName().equalsIgnoreCase("crbtId")) {
                    ret = new ReasonResult();
                    break;
                  } else if (node.getNodeName().equalsIgnoreCase("streamUrl")) {
                    ret = new CountResult();
                    break;
                  }
                }
              }
              if (rootElements != null) {
                for (int i = 0; i < rootElements.getLength(); i++) {
                  Node node = rootElements.item(i);
                  if (node.getNodeName().equalsIgnoreCase("resMsg")) {
                    ret.message = getNodeText(node);
                  } else if (node.getNodeName().equalsIgnoreCase("resCode")) {
                    ret.code = getNodeText(node);
                  } else if (node.getNodeName().equalsIgnoreCase("ToneInfo")) {
                    // Each ToneInfo element adds one ItemData, so a reply with three ToneInfo
                    // blocks gives a list of three in document order.
                    ItemData data = new ItemData();
                    // ToneInfo tags map to ItemData fields under other names: toneID to id,
                    // toneName to type, singerName to title, price to url, toneValidDay to image,
                    // tonePreListenAddress to note, toneType to tag.
                    Node bizNode = node.getFirstChild();
                    while (bizNode != null) {
                      if (bizNode.getNodeName() != null && bizNode.getFirstChild() != null) {
                        if (bizNode.getNodeName().equalsIgnoreCase("toneID")) {
                          data.id = bizNode.getFirstChild().getNodeValue();
                        } else if (bizNode.getNodeName().equalsIgnoreCase("toneName")) {
                          data.type = bizNode.getFirstChild().getNodeValue();
                        } else if (bizNode.getNodeName().equalsIgnoreCase("singerName")) {
                          data.title = bizNode.getFirstChild().getNodeValue();
                        } else if (bizNode.getNodeName().equalsIgnoreCase("price")) {
                          data.url = bizNode.getFirstChild().getNodeValue();
                        } else if (bizNode.getNodeName().equalsIgnoreCase("toneValidDay")) {
                          data.image = bizNode.getFirstChild().getNodeValue();
                        } else if (bizNode.getNodeName().equalsIgnoreCase("tonePreListenAddress")) {
                          data.note = bizNode.getFirstChild().getNodeValue();
                        } else if (bizNode.getNodeName().equalsIgnoreCase("toneType")) {
                          data.tag = bizNode.getFirstChild().getNodeValue();
                        }
                      } else {
                        AppLog.error("ChinaMobileUtils", "null pointer happens");
                      }
                      bizNode = bizNode.getNextSibling();
                    }
                    ((ItemsResult) ret).items.add(data);
                  } else if (node.getNodeName().equalsIgnoreCase("UserInfo")) {
                    // Only the memLevel child of UserInfo is kept, as the StringResult text; its
                    // other children are skipped.
                    Node bizNode = node.getFirstChild();
                    while (bizNode != null) {
                      if (bizNode.getNodeName().equalsIgnoreCase("memLevel")) {
                        ((StringResult) ret).text = getNodeText(bizNode);
                      }
                      bizNode = bizNode.getNextSibling();
                    }
                  } else if (node.getNodeName().equalsIgnoreCase("crbtId")) {
                    ((ReasonResult) ret).reason = getNodeText(node);
                  } else if (node.getNodeName().equalsIgnoreCase("streamUrl")) {
                    ((CountResult) ret).text = getNodeText(node);
                    ((CountResult) ret).count = 128;
                  }
                }
              } else {
                return null;
              }
            }
          }
        }
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      // Every caught failure discards the partly built result, so callers see null rather than
      // half-filled fields.
      ret = null;
    } catch (ParserConfigurationException e) {
      e.printStackTrace();
      ret = null;
    } catch (SAXException e) {
      e.printStackTrace();
      ret = null;
    } catch (IOException e) {
      e.printStackTrace();
      ret = null;
    } catch (DOMException e) {
      e.printStackTrace();
      ret = null;
    }

    return ret;
  }

  /**
   * 取得应用程序的用户ID
   */
  public String getUserId() {
    // Picks an identifier in order of preference: a non-empty SDK token, then the IMSI from
    // GetAppInfoInterface, then the IMSI from GetAppInfo, then DeviceInfo.getDeviceId2. For
    // example, with no token and an empty first IMSI, a non-empty second IMSI is returned.
    String token = GetAppInfoInterface.getToken(RingDDApp.getContext());
    String uid = GetAppInfoInterface.getIMSI(RingDDApp.getContext());
    if (StringUtils.isEmpty(uid)) {
      uid = GetAppInfo.getIMSI(RingDDApp.getContext());
    }
    if (!StringUtils.isEmpty(token)) {
      uid = token;
    } else if (StringUtils.isEmpty(uid)) {
      uid = DeviceInfo.getDeviceId2(RingDDApp.getContext());
    }
    return uid;
  }

  /**
   * Runs two independent SDK checks on a background task and merges them into one ChannelResult:
   * SMS login validation, passing when its code is "000000", and the default initCheck, passing
   * when it returns "0". The dispatcher may be null, and nothing is dispatched when context is
   * null.
   */
  public void checkSdkInit(final ResultDispatcher dispatcher) {// 检测是否已初始化
    AppLog.debug("ChinaMobileUtils", "init check");
    initState = InitState.checking;
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (context != null) {
          ChannelResult result = new ChannelResult();
          AppLog.debug("ChinaMobileUtils", "***检查阳光sdk初始化情况***");
          SmsLoginInfoRsp rsp1 = InitCmmInterface.smsAuthLoginValidate(context);// sms login测试通过否
          boolean flag1 = false;
          if (rsp1 != null) {
            if (rsp1.getResCode().equals("000000")) {
              flag1 = true;
              initState = InitState.success;
              AppLog.debug("ChinaMobileUtils", "sunshine sdk 短信验证码初始化检查成功");
              result.code = rsp1.getResCode();
              result.message = rsp1.getResMsg();
              result.channelCode = rsp1.getMobile();
              result.channel = ChannelType.sms_code;
            } else {
              flag1 = false;
              AppLog.debug("ChinaMobileUtils", "sunshine sdk 短信验证码初始化检查失败1");
            }
          } else {
            flag1 = false;
            AppLog.debug("ChinaMobileUtils", "sunshine sdk 短信验证码初始化检查失败2");
          }
          boolean flag2 = false; // 默认
          // When both checks pass, this block overwrites the SMS result's code, message and
          // channelCode, so the mobile number from the SMS check becomes "".
          if ("0".equals(InitCmmInterface.initCheck(context))) {
            flag2 = true;
            AppLog.debug("ChinaMobileUtils", "sunshine sdk默认的初始化 检查成功");
            initState = InitState.success;
            result.code = "000000";
            result.message = "smswap 初始化检查成功";
            result.channelCode = "";
            result.channel = ChannelType.wap;
          } else {
            AppLog.debug("ChinaMobileUtils", "sunshinesdk sdk默认的初始化 检查失败");
            if (!flag1) { // a passed SMS check keeps its success code
              result.code = "-1";
              result.message = "初始化检查失败";
            }
            flag2 = false;
          }
          // The final state and channel depend only on the two flags: both pass gives all, only
          // SMS gives sms_code, only initCheck gives wap, and neither gives none with code "-1".
          // This replaces the intermediate initState writes above.
          initState = (flag1 == false && flag2 == false) ? InitState.fail : InitState.success;
          if (initState != InitState.success) {
            result.code = "-1";
            result.message = "初始化检查失败";
          }

          if (flag1) {
            if (flag2) {
              result.channel = ChannelType.all;
            } else {
              result.channel = ChannelType.sms_code;
            }
          } else {
            if (flag2) {
              result.channel = ChannelType.wap;
            } else {
              result.channel = ChannelType.none;
            }
          }
          // getAuthType returns this value until the next checkSdkInit run finishes.
          authType = result.channel;
          if (dispatcher != null) {
            dispatcher.dispatchResult(result);
          }
        }
      }
    });
  }

  /**
   * SMS-only variant of the check: it copies the SDK code, message and mobile number into a
   * SimpleTextResult, or sets code "-1" when the SDK returns null. Unlike checkSdkInit, the
   * dispatcher must be non-null and authType is left unchanged.
   */
  public void checkSmsInit(final ResultDispatcher dispatcher) {
    AppLog.debug("ChinaMobileUtils", "sms initCheck");
    initState = InitState.checking;
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (context == null) {
          AppLog.error("ChinaMobileUtils", "context is null, main activity is destroyed");
          return;
        }

        SimpleTextResult result = new SimpleTextResult();
        SmsLoginInfoRsp res = InitCmmInterface.smsAuthLoginValidate(context);// sms login测试通过否
        if (res != null) {
          if (res.getResCode().equals("000000")) {
            AppLog.debug("ChinaMobileUtils", "短信验证码已经初始化成功");
            initState = InitState.success;
          } else {
            initState = InitState.fail;
            AppLog.debug("ChinaMobileUtils", "短信验证码初始化检查失败，res:" + res.toString());
          }
          result.code = res.getResCode();
          result.message = res.getResMsg();
          result.text = res.getMobile();
        } else {
          AppLog.debug("ChinaMobileUtils", "短信验证码尚未初始化成功");
          initState = InitState.fail;
          result.code = "-1";
          result.message = "初始化检查失败";
        }
        dispatcher.dispatchResult(result);
      }
    });
  }

  public InitState getInitState() {
    return initState;
  }

  public ChannelType getAuthType() {
    return authType;
  }


  public boolean isSdkInitialized() {
    return sdkInitialized;
  }

  /**
   * Hops twice, first onto TaskExecutor and then through ObserverHub.post, whose action calls
   * InitCmmInterface.initSDK with the given activity. The sdkInitialized guard makes repeat calls
   * report success without calling initSDK again. Any Throwable from initSDK becomes code "-1",
   * and the dispatcher may be null.
   */
  public void initSdk(final Activity activity, final ResultDispatcher dispatcher) {
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        ObserverHub.getInstance().post(100, new ObserverHub.EventAction() {
          @Override
          public void run() {
            BaseResult result = new BaseResult();
            try {
              if (!sdkInitialized) {
                InitCmmInterface.initSDK(activity);
                sdkInitialized = true;
              }
              result.code = "000000";
              result.message = "初始化成功";
              AppLog.debug("ChinaMobileUtils", "SDK 初始化成功");
            } catch (Throwable e) {
              result.code = "-1";
              result.message = "SDK 初始化失败";
            }
            if (dispatcher != null) {
              dispatcher.dispatchResult(result);
            }
          }
        });
      }
    });
  }

  // 加载彩铃SDKlib库
  private boolean loadCmccLib() {
    // Loads the native library once per process and returns true when it is loaded, now or
    // earlier, or false when loading throws. The preference pair is written around the load: start
    // "1" and end "0" before, then end "1" after. A process that dies inside loadLibrary therefore
    // leaves start "1" with end "0" stored.
    boolean ret = false;
    AppLog.debug("ChinaMobileUtils", "load cmcc sdk JNI lib");
    try {
      if (!jniLoaded) {
        PreferenceUtil.putString(RingDDApp.getContext(), "pref_load_cmcc_sunshine_sdk_start", "1");
        PreferenceUtil.putString(RingDDApp.getContext(), "pref_load_cmcc_sunshine_sdk_end", "0");
        System.loadLibrary("mg20pbase");
        RingDDApp.getInstance().setSunshineSdkLoaded(false);
        PreferenceUtil.putString(RingDDApp.getContext(), "pref_load_cmcc_sunshine_sdk_end", "1");
        jniLoaded = true;
      }
      ret = true;
      AppLog.debug("ChinaMobileUtils", "load cmcc sdk JNI lib success");
    } catch (Throwable e) {
      AppLog.debug("ChinaMobileUtils", "load cmcc sdk JNI lib crash");
      RingDDApp.getInstance().setSunshineSdkLoaded(true);
    }

    return ret;
  }

  /**
   * Calls InitCmmInterface.initCmmEnv and reads its "code" and "desc" entries into the result; a
   * null table or a missing code gives "-1" with the maintenance text. The outcome sets initState,
   * is sent as an analytics event under the user-init key, and is dispatched; the dispatcher must
   * be non-null.
   */
  public void prepareInit(final ResultDispatcher dispatcher) {
    AppLog.debug("ChinaMobileUtils", "移动sdk准备初始化");
    initState = InitState.initializing;
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (context == null) {
          AppLog.error("ChinaMobileUtils", "context is null, main activity is destroyed");
          return;
        }

        AppLog.debug("ChinaMobileUtils", "sunshine sdk准备初始化");
        Hashtable<String, String> hashtable = InitCmmInterface.initCmmEnv(context);
        BaseResult result = new BaseResult();
        if (hashtable != null && hashtable.get("code") != null) {
          result.code = hashtable.get("code");
          result.message = hashtable.get("desc");
          if (result.isSuccess()) {
            initState = InitState.success;
          } else {
            initState = InitState.fail;
          }
          AppLog.info("ChinaMobileUtils", "sunshine 初始化， user code:" + result.getCode() + " desc:" + result.getMessage());
        } else {
          result.code = "-1";
          result.message = "对不起，中国移动的彩铃服务正在进行系统维护，请谅解";
          AppLog.info("ChinaMobileUtils", "sunshine 初始化user失败");
          initState = InitState.fail;
        }
        logResultUmeng(result, "CMCC_SUNSHINE_SDK_USER_INIT");
        dispatcher.dispatchResult(result);
      }
    });
  }

  /**
   * Sends one analytics event with two attributes: "res", set to "success" or to "failed,"
   * followed by the result text, and "netType" from ApiUrls.getNetworkType.
   */
  private void logResultUmeng(BaseResult result, String key) {
    HashMap<String, String> map = new HashMap<String, String>();
    if (result != null && result.isSuccess()) {
      map.put("res", "success");
    } else {
      map.put("res", "failed," + result.toString());
    }
    map.put("netType", String.valueOf(ApiUrls.getNetworkType()));
    MobclickAgent.onEvent(context, key, map);
  }


  /**
   * Asks the SDK to send a validation code to phoneNumber. Only a reply with code "000000" is
   * dispatched as it is. A null reply, any other code, or an IOException or XmlPullParserException
   * all dispatch maintenanceResult instead of the SDK's message.
   */
  public void getValidateCode(final String phoneNumber, final ResultDispatcher dispatcher) {
    AppLog.debug("ChinaMobileUtils", "getValidateCode");
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (context == null) {
          AppLog.error("ChinaMobileUtils", "context is null, main activity is destroyed");
          return;
        }

        BaseResult result = null;
        try {
          result = new BaseResult();
          Result res = InitCmmInterface.getValidateCode(context, phoneNumber);
          if (res != null && res.getResCode().equals("000000")) {
            result.code = res.getResCode();
            result.message = res.getResMsg();
            dispatcher.dispatchResult(result);
            AppLog.debug("ChinaMobileUtils", "getValidateCode, success");
            // The early return keeps the failure path below from dispatching a second result.
            return;
          } else {
            if (res != null) {
              AppLog.debug("ChinaMobileUtils", "getValidateCode, failed, " + res.toString());
            } else {
              AppLog.debug("ChinaMobileUtils", "getValidateCode, failed, res is null");
            }
          }
        } catch (IOException e) {
          e.printStackTrace();
        } catch (XmlPullParserException e) {
          e.printStackTrace();
        }
        dispatcher.dispatchResult(maintenanceResult);
        AppLog.debug("ChinaMobileUtils", "getValidateCode, failed");
      }
    });
  }

  /**
   * Logs in with the phone number and the received code. Success ("000000") sets initState to
   * success and records the success analytics event. Every other outcome, including caught
   * exceptions, sets fail, records the failure event and dispatches maintenanceResult.
   */
  public void smsLogin(final String phoneNumber, final String code, final ResultDispatcher dispatcher) {
    AppLog.debug("ChinaMobileUtils", "smsLoginAuth");
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (context == null) {
          AppLog.error("ChinaMobileUtils", "context is null, main activity is destroyed");
          return;
        }

        BaseResult result = null;
        try {
          result = new BaseResult();
          Result res = InitCmmInterface.smsLoginAuth(context, phoneNumber, code);
          if (res != null && res.getResCode().equals("000000")) {
            result.code = res.getResCode();
            result.message = res.getResMsg();
            dispatcher.dispatchResult(result);
            initState = InitState.success;
            MobclickAgent.onEvent(context, "CM_SDK_INIT_PHONE_NUM_SUC");
            AppLog.debug("ChinaMobileUtils", "smsLoginAuth, success");
            return;
          } else {
            if (res != null) {
              AppLog.debug("ChinaMobileUtils", "smsLoginAuth failed, res:" + res.toString());
            }
          }
        } catch (IOException e) {
          e.printStackTrace();
        } catch (XmlPullParserException e) {
          e.printStackTrace();
        }
        initState = InitState.fail;
        MobclickAgent.onEvent(context, "CM_SDK_INIT_PHONE_NUM_FAIL");
        dispatcher.dispatchResult(maintenanceResult);
        AppLog.debug("ChinaMobileUtils", "smsLoginAuth, failed");
      }
    });
  }

  /**
   * Loads the native library, fetches the policy for musicId as XML and parses it into a
   * MusicResult; extra only labels the statistics. An empty reply or one that fails to parse sends
   * a failure stat and dispatches maintenanceResult.
   */
  public void getRingbackPolicy(final String musicId, final String extra,
                                final ResultDispatcher dispatcher) {
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        BaseResult result = null;
        loadCmccLib();
        String str = RingbackManagerInterface.getRingbackPolicy(RingDDApp.getContext(), musicId);
        AppLog.debug("ChinaMobileUtils", "getRingbackPolicy, result:" + str);
        if (!StringUtils.isEmpty(str)) {
          result = parseResponse(str, "method_get_ringback_policy");
          if (result != null) {
            logResult(result, "cm_get_ringback_policy", extra);
            dispatcher.dispatchResult(result);
            return;
          }
        }
        sendStats("cm_get_ringback_policy", "fail, return content wrong!", extra);
        dispatcher.dispatchResult(maintenanceResult);
      }
    });
  }

  /**
   * Queries the month policy for the configured month id; serviceId is not sent to the SDK and
   * only labels the statistics. The reply is parsed as a DetailWrapperResult, with
   * maintenanceResult on empty or unparsable text.
   */
  public void queryCrbtMonthPolicy(final String serviceId, final ResultDispatcher dispatcher) {
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        BaseResult result = null;
        loadCmccLib();
        String str = RingbackManagerInterface.queryCrbtMonthPolicy(RingDDApp.getContext(), getMonthId());
        AppLog.debug("ChinaMobileUtils", "queryCrbtMonthPolicy, result:" + str);
        if (!StringUtils.isEmpty(str)) {
          result = parseResponse(str, "method_get_crbt_month_policy");
          if (result != null) {
            logResult(result, "cm_get_crbt_month_policy", serviceId);
            dispatcher.dispatchResult(result);
            return;
          }
        }
        sendStats("cm_get_crbt_month_policy", "fail, return content wrong!", serviceId);
        dispatcher.dispatchResult(maintenanceResult);
      }
    });
  }

  /**
   * Builds the gift request body from the receiving number and music id, wraps it in the request
   * envelope and posts it to "/crbt/present" with useHttps false; onResult then logs it under
   * "cm_give".
   */
  public void presentRingback(final String phone, final String musicId,
                              final ResultDispatcher dispatcher) {
    StringBuffer postBuf = new StringBuffer();
    postBuf.append("<receivemdn>").append(phone).append("</receivemdn>").append("<musicId>")
        .append(musicId).append("</musicId>");
    String postStr = wrapRequestXml(postBuf.toString());
    postRequest(postStr, "/crbt/present", dispatcher);
  }

  /**
   * Shortcut for postRequestFlag with useHttps false.
   */
  private void postRequest(final String param, final String cmd, final ResultDispatcher dispatcher) {
    postRequestFlag(param, cmd, dispatcher, false);
  }

  /**
   * Passes an empty extra, so statistics for these requests carry "".
   */
  private void postRequestFlag(final String param, final String cmd, final ResultDispatcher dispatcher, boolean useHttps) {
    sendRequest(param, cmd, dispatcher, "", useHttps);
  }

  /**
   * Posts the XML body to the endpoint with cmd URL-encoded onto the query string; useHttps picks
   * between two fixed endpoint prefixes and is also passed to HttpPoster.post. A non-null reply is
   * parsed with parseToneResponse. A null reply, a parse failure or an encoding error leaves
   * maintenanceResult. onResult runs before dispatch, so the caches are updated first.
   */
  private void sendRequest(final String param, final String cmd, final ResultDispatcher dispatcher, final String extra, final boolean useHttps) {
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        BaseResult ret = maintenanceResult;
        // The do/while(true) runs exactly once; break only gives the block a single exit after the
        // try.
        do {
          try {
            byte[] postBuf = param.getBytes("UTF-8");
            // Returning here skips both onResult and the dispatcher, so the caller gets no result
            // at all.
            if (context == null) {
              AppLog.error("ChinaMobileUtils", "context is null, main activity is destroyed");
              return;
            }

            String result = HttpPoster.post(context, (useHttps ? "http://mm.ringapp.example/mm/mmweb.php?from=ringdd_ar&cmd=" : "http://mm.ringapp.example/mm/mm.php?from=ringdd_ar&cmd=") + URLEncoder.encode(cmd, "UTF-8"), postBuf, useHttps);
            if (result != null) {
              ret = parseToneResponse(result);
              if (ret == null) {
                ret = maintenanceResult;
              }
            } else {
              ret = maintenanceResult;
            }
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret = maintenanceResult;
          }
          break;
        } while (true);

        onResult(cmd, ret, extra);
        dispatcher.dispatchResult(ret);
      }
    });
  }

  /**
   * Runs two status checks in order on one task and dispatches a PairResult: month subscription
   * into second, then the ringback open check into first. Each half is skipped when its status map
   * holds true for the current msisdn and is then filled with a synthetic success. The pair itself
   * always reports "000000", so callers must inspect first and second.
   */
  private void checkCrbtStatus(final String monthParam, final String cailingParam, final ResultDispatcher dispatcher, final boolean useHttps) {
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        PairResult ret = new PairResult();
        ret.code = "000000";
        ret.message = "成功";
        do {
          // A cached false and a missing entry both go to the network; only a cached true
          // short-circuits.
          if (!StringUtils.isEmpty(msisdn) && monthStatusCache.containsKey(msisdn) && monthStatusCache.get(msisdn)) {
            // cache
            ret.second = new BaseResult();
            ret.second.code = "000000";
            ret.second.message = "开通";
            break;
          }
          BaseResult ret2 = maintenanceResult;
          try {
            byte[] postBuf = monthParam.getBytes("UTF-8");
            String result = HttpPoster.post(context, (useHttps ? "http://mm.ringapp.example/mm/mmweb.php?from=ringdd_ar&cmd=" : "http://mm.ringapp.example/mm/mm.php?from=ringdd_ar&cmd=") + URLEncoder.encode("/crbt/querymonth", "UTF-8"), postBuf, useHttps);
            if (result != null) {
              ret2 = parseToneResponse(result);
              if (ret2 == null) {
                ret2 = maintenanceResult;
              }
            } else {
              ret2 = maintenanceResult;
            }
            ret.second = ret2;
            // onResult writes this outcome under the msisdn field, which is the key the cache
            // check above reads on the next call.
            onResult("/crbt/querymonth", ret.second, "");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret2 = maintenanceResult;
            ret.second = ret2;
          }
          break;
        } while (true);

        do {
          if (!StringUtils.isEmpty(msisdn) && cailingStatusCache.containsKey(msisdn) && cailingStatusCache.get(msisdn)) {
            // cache
            ret.first = new BaseResult();
            ret.first.code = "000000";
            ret.first.message = "开通";
            break;
          }
          BaseResult ret1 = maintenanceResult;
          try {
            byte[] postBuf = cailingParam.getBytes("UTF-8");
            String result = HttpPoster.post(context, (useHttps ? "http://mm.ringapp.example/mm/mmweb.php?from=ringdd_ar&cmd=" : "http://mm.ringapp.example/mm/mm.php?from=ringdd_ar&cmd=") + URLEncoder.encode("/crbt/open/check", "UTF-8"), postBuf, useHttps);
            if (result != null) {
              ret1 = parseToneResponse(result);
              if (ret1 == null) {
                ret1 = maintenanceResult;
              }
            } else {
              ret1 = maintenanceResult;
            }
            ret.first = ret1;
            onResult("/crbt/open/check", ret.first, "");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret1 = maintenanceResult;
            ret.first = ret1;
          }
          break;
        } while (true);
        dispatcher.dispatchResult(ret);
      }
    });
  }

  /**
   * Post-processing keyed by command string: each known command sends statistics under its own
   * method name, and some also update state. Open check and month commands store success as a
   * boolean under msisdn. Successful month, order, simple order, open and SMS login commands store
   * a CacheEntry holding the token field, and a failed SMS login removes it. Unknown commands do
   * nothing.
   */
  private void onResult(final String cmd, final BaseResult result, final String extra) {
    if (cmd.equals("/crbt/open/check")) {
      logResult(result, "cm_cailing_check", extra);
      // HashMap accepts a null key, so this put works before msisdn has been set.
      cailingStatusCache.put(msisdn, result.isSuccess() ? true : false);
    } else if (cmd.equals("/crbt/openmonth")) {
      logResult(result, "cm_open_vip", extra);
      monthStatusCache.put(msisdn, result.isSuccess() ? true : false);
      if (result.isSuccess()) {
        cache.put(msisdn, new CacheEntry(token, System.currentTimeMillis()));
      }
    } else if (cmd.equals("/crbt/querymonth")) {
      logResult(result, "cm_query_month", extra);
      monthStatusCache.put(msisdn, result.isSuccess() ? true : false);
      if (result.isSuccess()) {
        cache.put(msisdn, new CacheEntry(token, System.currentTimeMillis()));
      }
    } else if (cmd.equals("/crbt/order")) {
      logResult(result, "cm_buy", extra);
      if (result.isSuccess()) {
        cache.put(msisdn, new CacheEntry(token, System.currentTimeMillis()));
      }
    } else if (cmd.equals("/crbt/simpOrder")) {
      logResult(result, "cm_buy_with_open", extra);
      if (result.isSuccess()) {
        cache.put(msisdn, new CacheEntry(token, System.currentTimeMillis()));
      }
    } else if (cmd.equals("/crbt/present")) {
      logResult(result, "cm_give", extra);
    } else if (cmd.equals("/crbt/box/default")) {
      logResult(result, "cm_set_default", extra);
    } else if (cmd.equals("/crbt/box/delete")) {
      logResult(result, "cm_delete_ring", extra);
    } else if (cmd.equals("/crbt/msisdn/query")) {
      logResult(result, "cm_query_default", extra);
    } else if (cmd.equals("/crbt/box/query")) {
      logResult(result, "cm_box_query", extra);
    } else if (cmd.equals("/crbt/open")) {
      logResult(result, "cm_open_cailing", extra);
      if (result.isSuccess()) {
        cache.put(msisdn, new CacheEntry(token, System.currentTimeMillis()));
      }
    } else if (cmd.equals("/crbt/smsLoginAuth")) {
      logResult(result, "cm_sms_login_web", extra);
      if (result.isSuccess()) {
        cache.put(msisdn, new CacheEntry(token, System.currentTimeMillis()));
      } else {
        cache.remove(msisdn);
      }
    } else if (cmd.equals("/crbt/getValidateCode")) {
      logResult(result, "cm_get_validate_code", extra);
    } else if (cmd.equals("/crbt/orderbackmonth")) {
      logResult(result, "cm_orderback_month", extra);
    }
  }

  /**
   * Logs the result and sends "success", or "fail, " plus the result text, as the stat for method.
   */
  private void logResult(final BaseResult result, final String method, final String extra) {
    AppLog.debug("ChinaMobileUtils", "method:" + method + ", res:" + result.toString());
    if (result.isSuccess()) {
      sendStats(method, "success", extra);
    } else {
      sendStats(method, "fail, " + result.toString(), extra);
    }
  }

  /**
   * Sends an empty body to "/crbt/open"; phone only becomes the extra in statistics. On success
   * onResult stores a CacheEntry under msisdn.
   */
  public void openCrbt(final String phone, final ResultDispatcher dispatcher) {
    sendRequest("", "/crbt/open", dispatcher, phone, false);
  }

  /**
   * Returns a fixed success at once when monthOpened is true. Otherwise a background task queries
   * the SDK for the configured month id and passes the outcome to onResult under
   * "/crbt/querymonth", so a success also updates monthStatusCache and the token cache.
   */
  public void queryMonthStatus(final ResultDispatcher dispatcher) {
    if (monthOpened) {
      AppLog.debug("ChinaMobileUtils", "彩铃处于开通状态，直接返回缓存状态");
      BaseResult result = new BaseResult();
      result.code = "000000";
      result.message = "包月处于开通状态";
      dispatcher.dispatchResult(result);
    } else {
      TaskExecutor.execute(new Runnable() {
        @Override
        public void run() {
          loadCmccLib();
          BaseResult result = new BaseResult();
          Result res = RingbackManagerInterface.queryCrbtMonth(context, getMonthId());
          if (res != null) {
            result.code = res.getResCode();
            result.message = res.getResMsg();
          } else {
            result = maintenanceResult;
          }
          onResult("/crbt/querymonth", result, "");
          dispatcher.dispatchResult(result);
        }
      });
    }
  }

  // 查询包月是否开通
  public void queryMonthStatusByMdn(final String phone, final ResultDispatcher dispatcher) {
    // Skips the request only when monthStatusCache already holds true for phone; otherwise it
    // posts the query with useHttps true. onResult then stores the outcome under the msisdn field,
    // not under phone, so the entry checked here is filled only when phone equals msisdn.
    if (monthStatusCache.containsKey(phone) && monthStatusCache.get(phone)) {
      AppLog.debug("ChinaMobileUtils", "彩铃处于开通状态，直接返回缓存状态");
      BaseResult result = new BaseResult();
      result.code = "000000";
      result.message = "包月处于开通状态";
      dispatcher.dispatchResult(result);
    } else {
      StringBuffer postBuf = new StringBuffer();
      postBuf.append("<serviceId>").append(getMonthId()).append("</serviceId>").append("<MSISDN>")
          .append(phone).append("</MSISDN>");
      String postStr = wrapRequestXml(postBuf.toString());
      postRequestFlag(postStr, "/crbt/querymonth", dispatcher, true);
    }
  }

  public void queryStatusByMdn(final String phone, final ResultDispatcher dispatcher) {
    // Set before any request so that the cache checks and the onResult writes in checkCrbtStatus
    // all use this number.
    msisdn = phone;
    StringBuffer postBuf = new StringBuffer();
    postBuf.append("<serviceId>").append(getMonthId()).append("</serviceId>").append("<MSISDN>")
        .append(phone).append("</MSISDN>");
    String postStr = wrapRequestXml(postBuf.toString());

    // The open check body carries only the number, while the month body above also carries the
    // service id.
    StringBuffer postBuf1 = new StringBuffer();
    postBuf1.append("<MSISDN>").append(phone).append("</MSISDN>");
    String postStr1 = wrapRequestXml(postBuf1.toString());

    checkCrbtStatus(postStr, postStr1, dispatcher, true);
  }

  /**
   * Same pairing as checkCrbtStatus but through SDK calls instead of HTTP: month status via
   * queryCrbtMonth for the configured month id into second, then the open check via crbtOpenCheck
   * into first. A cached true for msisdn skips either call. An exception in one half turns only
   * that half into maintenanceResult.
   */
  public void queryAllStatus(final ResultDispatcher dispatcher) {
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        PairResult ret = new PairResult();
        ret.code = "000000";
        ret.message = "成功";
        do {
          if (!StringUtils.isEmpty(msisdn) && monthStatusCache.containsKey(msisdn) && monthStatusCache.get(msisdn)) {
            // cache
            ret.second = new BaseResult();
            ret.second.code = "000000";
            ret.second.message = "开通";
            AppLog.debug("ChinaMobileUtils", "查询包月开通状态，返回缓存状态：开通");
            break;
          }
          try {
            loadCmccLib();
            Result res = RingbackManagerInterface.queryCrbtMonth(context, getMonthId());
            ret.second = new BaseResult();
            if (res != null) {
              ret.second.code = res.getResCode();
              ret.second.message = res.getResMsg();
            } else {
              ret.second = maintenanceResult;
            }
            onResult("/crbt/querymonth", ret.second, "");
          } catch (Exception e) {
            e.printStackTrace();
            ret.second = maintenanceResult;
          }
          break;
        } while (true);

        do {
          if (!StringUtils.isEmpty(msisdn) && cailingStatusCache.containsKey(msisdn) && cailingStatusCache.get(msisdn)) {
            // cache
            ret.first = new BaseResult();
            ret.first.code = "000000";
            ret.first.message = "开通";
            AppLog.debug("ChinaMobileUtils", "查询彩铃开通状态，返回缓存状态：开通");
            break;
          }
          try {
            loadCmccLib();
            // An empty number is passed here, whereas checkCrbtOpen passes the caller's phone.
            CrbtOpenCheckRsp res = RingbackManagerInterface.crbtOpenCheck(context, "");
            ret.first = new BaseResult();
            if (res != null) {
              ret.first.code = res.getResCode();
              ret.first.message = res.getResMsg();
            } else {
              ret.first = maintenanceResult;
            }
            onResult("/crbt/open/check", ret.first, "");
          } catch (Exception e) {
            e.printStackTrace();
            ret.first = maintenanceResult;
          }
          break;
        } while (true);
        dispatcher.dispatchResult(ret);
      }
    });
  }

  /**
   * Cancels the configured month service through the SDK. onResult only sends statistics for
   * "/crbt/orderbackmonth", so monthStatusCache keeps any earlier true for msisdn. The dispatcher
   * may be null.
   */
  public void cancelMonth(final ResultDispatcher dispatcher) {
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        loadCmccLib();
        Result res = RingbackManagerInterface.cancelRingbackMonth(context, getMonthId());
        BaseResult result = new BaseResult();
        if (res != null) {
          result.message = res.getResMsg();
          result.code = res.getResCode();
        } else {
          result = maintenanceResult;
        }
        onResult("/crbt/orderbackmonth", result, "");

        if (dispatcher != null) {
          dispatcher.dispatchResult(result);
        }
      }
    });
  }

  /**
   * Runs the SDK box query on the calling thread. Returns null when the reply or its tone list is
   * null, after passing maintenanceResult to onResult. Otherwise it returns an ItemsResult with
   * the SDK's code and message and one ItemData per ToneInfo, in list order.
   */
  public BaseResult getCrbtBox() {
    BaseResult ret = null;
    loadCmccLib();
    CrbtListRsp rsp = RingbackManagerInterface.getCrbtBox(context);
    if (rsp != null && rsp.getToneInfos() != null) {
      ret = new ItemsResult();
      ((ItemsResult) ret).code = rsp.getResCode();
      ((ItemsResult) ret).message = rsp.getResMsg();
      ((ItemsResult) ret).items = new ArrayList<ItemData>();
      List<ToneInfo> toneInfos = rsp.getToneInfos();
      if (toneInfos != null) {
        for (int i = 0; i < toneInfos.size(); i++) {
          // Same mapping as queryDefaultRingtone: price to url, singer name to title and its
          // letter form to subtitle, tone id to id, tone name to type and its letter form to kind,
          // preview address to note, tone type to tag, valid day to image.
          ItemData temp = new ItemData();
          temp.url = toneInfos.get(i).getPrice();
          temp.title = toneInfos.get(i).getSingerName();
          temp.subtitle = toneInfos.get(i).getSingerNameLetter();
          temp.id = toneInfos.get(i).getToneID();
          temp.type = toneInfos.get(i).getToneName();
          temp.kind = toneInfos.get(i).getToneNameLetter();
          temp.note = toneInfos.get(i).getTonePreListenAddress();
          temp.tag = toneInfos.get(i).getToneType();
          temp.image = toneInfos.get(i).getToneValidDay();
          ((ItemsResult) ret).items.add(temp);
        }
      }
      onResult("/crbt/box/query", ret, "");
    } else {
      onResult("/crbt/box/query", maintenanceResult, "");
    }

    return ret;
  }

  /**
   * Runs getCrbtBox on a background task and replaces a null return with maintenanceResult; when
   * dispatcher is null the query is not run at all.
   */
  public void queryCrbtBox(final ResultDispatcher dispatcher) {
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (dispatcher != null) {
          BaseResult ret = getCrbtBox();
          if (ret != null) {
            dispatcher.dispatchResult(ret);
          } else {
            dispatcher.dispatchResult(maintenanceResult);
          }
        }
      }
    });
  }

  /**
   * Sets id as the default ringback through the SDK, passing "1" as the third argument, then logs
   * through onResult and dispatches; a null reply becomes maintenanceResult.
   */
  public void setDefaultRingtone(final String id, final ResultDispatcher dispatcher) {
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        loadCmccLib();
        Result res = RingbackManagerInterface.setDefaultCrbt(context, id, "1");
        BaseResult result = new BaseResult();
        if (res != null) {
          result.code = res.getResCode();
          result.message = res.getResMsg();
        } else {
          result = maintenanceResult;
        }
        onResult("/crbt/box/default", result, "");
        dispatcher.dispatchResult(result);
      }
    });
  }

  /**
   * Deletes the personal ringtone id through the SDK; a null reply becomes maintenanceResult
   * before logging and dispatch.
   */
  public void deleteRingtone(final String id, final ResultDispatcher dispatcher) {
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        loadCmccLib();
        Result res = RingbackManagerInterface.deletePersonRing(context, id);
        BaseResult result = new BaseResult();
        if (res != null) {
          result.code = res.getResCode();
          result.message = res.getResMsg();
        } else {
          result = maintenanceResult;
        }
        onResult("/crbt/box/delete", result, "");
        dispatcher.dispatchResult(result);
      }
    });
  }

  /**
   * Unlike getCrbtBox, a reply with a null tone list still yields an ItemsResult with an empty
   * items list; only a null reply gives maintenanceResult.
   */
  public void queryDefaultRingtone(final String phone, final ResultDispatcher dispatcher) {
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        loadCmccLib();
        CrbtListRsp rsp = RingbackManagerInterface.getDefaultCrbt(context, phone);
        if (rsp != null) {
          ItemsResult result = new ItemsResult();
          result.items = new ArrayList<ItemData>();

          result.code = rsp.getResCode();
          result.message = rsp.getResMsg();
          List<ToneInfo> toneInfos = rsp.getToneInfos();
          if (toneInfos != null) {
            for (int i = 0; i < toneInfos.size(); i++) {
              ItemData temp = new ItemData();
              temp.url = toneInfos.get(i).getPrice();
              temp.title = toneInfos.get(i).getSingerName();
              temp.subtitle = toneInfos.get(i).getSingerNameLetter();
              temp.id = toneInfos.get(i).getToneID();
              temp.type = toneInfos.get(i).getToneName();
              temp.kind = toneInfos.get(i).getToneNameLetter();
              temp.note = toneInfos.get(i).getTonePreListenAddress();
              temp.tag = toneInfos.get(i).getToneType();
              temp.image = toneInfos.get(i).getToneValidDay();
              result.items.add(temp);
            }
          }
          onResult("/crbt/msisdn/query", result, "");
          dispatcher.dispatchResult(result);
        } else {
          onResult("/crbt/msisdn/query", maintenanceResult, "");
          dispatcher.dispatchResult(maintenanceResult);
        }
      }
    });
  }

  public void checkCrbtOpen(final String phone, final ResultDispatcher dispatcher) {
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        loadCmccLib();
        CrbtOpenCheckRsp rsp = RingbackManagerInterface.crbtOpenCheck(context, phone);
        BaseResult result = new BaseResult();
        if (rsp != null) {
          result.code = rsp.getResCode();
          result.message = rsp.getResMsg();

          // A reply with a null code is treated like a missing reply, so onResult and the receiver
          // always see a code.
          if (result.code == null) {
            result = maintenanceResult;
          }
        } else {
          result = maintenanceResult;
        }
        onResult("/crbt/open/check", result, "");
        dispatcher.dispatchResult(result);
      }
    });
  }

  /**
   * Synchronous open check for phone on the caller's thread. It returns maintenanceResult when the
   * reply is null. Unlike checkCrbtOpen, a reply with a null code is returned as it is.
   */
  public BaseResult checkCrbtOpenSync(String phone) {
    BaseResult ret = null;
    loadCmccLib();
    CrbtOpenCheckRsp rsp = RingbackManagerInterface.crbtOpenCheck(context, phone);
    if (rsp != null) {
      ret = new BaseResult();
      ret.code = rsp.getResCode();
      ret.message = rsp.getResMsg();
      onResult("/crbt/open/check", ret, "");
    } else {
      onResult("/crbt/open/check", maintenanceResult, "");
      ret = maintenanceResult;
    }
    return ret;
  }

  /**
   * 工具函数
   */
  private String wrapRequestXml(String param) {
    // Wraps a body fragment in the XML declaration and a request element; for example
    // "<MSISDN>123</MSISDN>" becomes "<?xml version='1.0'
    // encoding='UTF-8'?><request><MSISDN>123</MSISDN></request>".
    StringBuffer postBuf = new StringBuffer();
    postBuf.append("<?xml version='1.0' encoding='UTF-8'?>").append("<request>").append(param)
        .append("</request>");
    return postBuf.toString();
  }

  private void sendStats(String method, String extra, String content) {
    // Prefixes the method with "cm:", so logResult for "cm_buy" sends "cm:cm_buy"; extra becomes
    // the second argument and content the third.
    ApiUrls.sendLogAsync("cm:" + method, extra, content);
  }
}
