/*
 * Gathers static string helpers for the app. They include null and blank tests that the other
 * methods here build on, status and gender code-to-label mappings, and builders for query strings,
 * request headers, JSON text and javascript: URLs. There are also format checks for phone numbers,
 * URLs and passwords, and an EditText input filter. Many helpers pass values through nullIfEmpty,
 * so null prints as "", and the pair-based builders read their varargs as alternating keys and
 * values. No method keeps state.
 */
package com.aldeza.action.util;

import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.quavador.dca.resource.bean.comm.ResCommType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

/**
 * <p/>
 * 字符串工具类
 */
public class StringUtil
{

    /**
     * 系统状态
     */
    public static String deviceState(String result)
    {
        // Comparing against the literal first means a null result is not dereferenced and falls to
        // the last branch; any code other than "0" to "3", including null, gets the same label as
        // "0".
        if ("0".equals(result))
        {
            return "·离线";
        } else if ("1".equals(result))
        {
            return "·待机";
        } else if ("2".equals(result))
        {
            return "·工作中";
        } else if ("3".equals(result))
        {
            return "·升级中";
        } else
        {
            return "·离线";
        }
    }

    /**
     * 系统状态
     * 前面没有添加中点
     */
    public static String deviceStateno(String result)
    {
        // Same mapping as deviceState, without the leading middle dot.
        if ("0".equals(result))
        {
            return "离线";
        } else if ("1".equals(result))
        {
            return "待机";
        } else if ("2".equals(result))
        {
            return "工作中";
        } else if ("3".equals(result))
        {
            return "升级中";
        } else
        {
            return "离线";
        }
    }

    /**
     * utf-8编码
     */
    public static String urlEncode(String str)
    {
        try
        {
            // Uses form-style encoding under UTF-8, so "a b" gives "a+b" and a non-ASCII character
            // becomes percent-escaped UTF-8 bytes; if the charset were refused, the input would be
            // returned unencoded.
            str = URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * 判断给定的字符是否为空（null 或长度为0）
     *
     * @param str 要判断的字符串
     * @return true 空串 false!=空串
     */
    public static boolean isEmpty(CharSequence str)
    {
        return ((str == null) || str.length() == 0);
    }

    /**
     * 判断是否是空值.
     * null 或者""字符串，则会返回""
     * 否则，返回本身str。
     */
    public static String nullIfEmpty(String str)
    {
        // Despite the name, both null and "" map to "", never to null.
        return isEmpty(str) ? "" : str;
    }

    /**
     * Returns textWhenNull for null or "" input, and textWhenNull may itself be null; a blank but
     * non-empty string such as " " is returned unchanged.
     */
    public static String nullIfEmpty(String str, String textWhenNull)
    {
        return isEmpty(str) ? (textWhenNull) : (str);
    }

    /**
     * 判断给定的字符串是否全部不为空,若有一个为空则返回false
     * <p>
     * 为了判断大量的字符串是否为空，做的方法
     *
     * @param str 要判断的字符串
     * @return true全部不为空 false只要有一个为空
     */
    public static boolean isNotBlank(final CharSequence... str)
    {
        // A null array or a call with no arguments gives false; a single null String variable
        // arrives as a one-element array holding null and fails the isBlank check.
        if (str == null || str.length == 0) return false;
        for (final CharSequence item : str)
        {
            if (isBlank(item))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否有值
     */
    public static boolean isNotEmpty(final CharSequence... str)
    {
        // Like isNotBlank but uses isEmpty, so "  " counts as having a value here.
        if (str == null || str.length == 0) return false;
        for (final CharSequence item : str)
        {
            if (isEmpty(item))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断一个字符串是否为空，只要里面有一个非空字符，就返回false
     *
     * @param cs 要判断的字符串
     */
    public static boolean isBlank(final CharSequence cs)
    {
        // Only space, tab, carriage return and line feed count as blank; any other character,
        // including other whitespace such as a form feed, makes the string non-blank.
        if (isEmpty(cs))
        {
            return true;
        }
        final int strLen = cs.length();
        for (int i = 0; i < strLen; i++)
        {
            char c = cs.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n')
            {
                return false;
            }
        }
        return true;
    }

    /**
     * 空格
     */
    public static String htmlSpace()
    {
        return "&#160;";
    }

    /**
     * 换行
     */
    public static String htmlLineFeed()
    {
        return "<br/>";
    }

    /**
     * 将若干个字符串转换成Map
     * <p>
     * 参数要偶数个数
     * 每两个会被转换成， (String , String) 形式 的存储到Map中。和数字下标无关
     * <p>
     * 如果参数不是偶数个数，则返回null
     */
    public static LinkedHashMap<String, String> strings2Map(final String... strs)
    {
        LinkedHashMap<String, String> re = null;
        // An odd count, or a null array, yields null rather than an empty map, so callers must
        // check the result.
        if (strs != null && strs.length % 2 == 0)
        {
            re = new LinkedHashMap<String, String>();
            String key = "";
            for (int i = 0; i < strs.length; i++)
            {
                // Each even index is a key and the next odd index is its value, so
                // ("id","1","name","x") gives {id=1, name=x}. A repeated key keeps its first
                // position in the LinkedHashMap but takes the later value.
                if (i % 2 == 0) // 偶数
                {
                    key = strs[i];
                } else
                { // 奇数
                    String value = strs[i];
                    re.put(key, value);
                }
            }
        }
        return re;
    }

    //给请求标头添加参数
    public static Request.Builder stringRequest(Request.Builder builder, final String... strs)
    {
        // Pairs arguments the same way as strings2Map, but each pair is added with addHeader,
        // which keeps repeated names as separate headers; an odd count or a null array returns
        // null in place of the builder.
        if (strs != null && strs.length % 2 == 0)
        {
            String key = "";
            for (int i = 0; i < strs.length; i++)
            {
                if (i % 2 == 0) // 偶数
                {
                    key = strs[i];
                } else
                { // 奇数
                    String value = strs[i];
                    builder.addHeader(key, value);
                }
            }
        } else
        {// 如果参数不是偶数个数，则返回null
            builder = null;
        }
        return builder;
    }

    /**
     * 提供一个String 转成 int 数组的功能
     */
    public static int[] string2intArray(String reStr)
    {
        // Makes two passes over the characters: the first sums each character's byte count to size
        // the array, and the second copies the bytes in. A null reStr throws NullPointerException.
        char[] reChar = reStr.toCharArray();
        int count = 0;
        for (int i = 0; i < reChar.length; i++)
        {
            count = count + StringUtil.char2intArray(reChar[i]).length;
        }
        int[] reInt = new int[count];
        int j = 0;
        for (int i = 0; i < reChar.length; i++)
        {
            int[] tempReInt = StringUtil.char2intArray(reChar[i]);
            for (int k = 0; k < tempReInt.length; k++)
            {
                reInt[j] = tempReInt[k];
                j++;
            }
        }
        return reInt;
    }

    /**
     * 解析一个char类型，如果多于1个字节，就转成多个int返回
     */
    public static int[] char2intArray(char reChar)
    {
        // getBytes uses the platform default charset (UTF-8 on Android), so "A" gives [65] and a
        // non-ASCII character gives two or three values. Masking with 0xFF turns signed bytes into
        // 0 to 255 instead of negatives.
        byte[] bytes = String.valueOf(reChar).getBytes();
        int[] reInt = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++)
        {
            reInt[i] = bytes[i] & 0xFF;
        }
        return reInt;
    }

    /**
     * 将Map集合中的数据转换为http请求的get  请求的参数
     * 例如 url+Map(id="1")   ==========>   url?id=1
     */
    public static String linkedHashMapToHttpRequestParms(LinkedHashMap<String, String> Map)
    {
        String re = "";
        // CollectionUtil.isEmpty decides the empty case, which returns "" without a "?".
        if(CollectionUtil.isEmpty(Map))
        {
            return re;
        }
        //格式是：  url?userid=&planId=7&libId=1&chapter=1
        StringBuilder sb = new StringBuilder("?");
        // Keys come out in the map's insertion order; null keys or values become "", and no URL
        // encoding is applied here.
        for (String key : Map.keySet())
        {
            sb.append(StringUtil.nullIfEmpty(key)).append("=")
                    .append(StringUtil.nullIfEmpty(Map.get(key)))
                    .append("&");
        }
        // Drops the final "&": {id=1, name=} builds "?id=1&name=&" and returns "?id=1&name=".
        re = sb.toString().substring(0, sb.toString().length() - 1);
        return re;
    }

    /**
     * 校验手机号码
     *
     * @return 验证通过返回true
     */
    public static boolean isTelephoneNumber(String mobiles)
    {
        if (StringUtil.isNotBlank(mobiles))
        {
            // matches() requires the whole string to fit, so the input must be exactly 11 digits,
            // starting with 1 and followed by 3, 5, 7 or 8. "13812345678" passes, while
            // "12812345678" and " 13812345678" fail.
            String regex = "[1][3578]\\d{9}";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(mobiles);
            return matcher.matches();
        } else
        {
            return false;
        }
    }

    /**
     * 校验 地址
     */
    public static boolean isUrl(String url)
    {
        if (StringUtil.isEmpty(url))
        {
            return false;
        }
        String mUrl = url.toLowerCase();
        if (mUrl.startsWith("http://") || mUrl.startsWith("https://"))
        {
            return true;
        }
        return false;
    }


    /**
     * string 拼接
     */
    public static String contact(CharSequence... str)
    {
        StringBuilder sb = new StringBuilder();
        for (CharSequence s : str)
        {
            // A null element adds nothing, where StringBuilder would otherwise append "null"; a
            // null array itself throws.
            if (s == null)
            {
                s = "";
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * int型 转成 ip型
     */
    public static String int2ip(int ipInt)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * 生成一个 key-value  字符串形式
     */
    public static String formatKeyValue(String key, String value)
    {
        // A null or empty key or value prints as "", so ("a", null) gives "{a=}".
        return "{" + StringUtil.nullIfEmpty(key) + "=" + StringUtil.nullIfEmpty(value) + "}";
    }

    /**
     * 字体颜色
     */
    public static String htmlFontColor(@NonNull String sourceStr, @NonNull String colorStr)
    {
        // The two strings are concatenated into the markup unchanged.
        return "<font color='" + colorStr + "'>"
                + sourceStr
                + "</font>";
    }

    /**
     * 参数转Json
     */
    public static String strings2Json(String... ss)
    {
        // Arguments alternate key then value, null or empty values become "", and every value is
        // quoted, so ("a","1","b",null) gives {"a":"1","b":""}. An odd count or a null array
        // throws IllegalArgumentException.
        if (ss != null && ss.length % 2 == 0)
        {
            StringBuilder sb = new StringBuilder("{");
            for (int i = 0; i < ss.length; i++)
            {
                if (i % 2 == 0)// 双数
                {
                    sb.append("\"").append(ss[i]).append("\":");
                } else// 单数
                {
                    sb.append("\"").append(StringUtil.nullIfEmpty(ss[i])).append("\"").append(",");
                }
            }
            String result = sb.toString();
            // Replaces the trailing comma with the closing brace.
            result = result.substring(0, result.length() - 1) + "}";

            return result;
        } else
        {
            throw new IllegalArgumentException("参数错误!!" + ss);
        }
    }
    /*
     *  判断是否是纯数字
     *  */

    /**
     * 方法1：采用正则表达式的方式
     */
    public static boolean isNumeric1(String str)
    {
        // The "*" lets the empty string match, so "" returns true; a null str throws.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * 判断字符串中是否包含数字
     */
    public static boolean isNumeric(String str)
    {
        if (str == null || str.length() == 0)
            return false;
        for (int i = 0; i < str.length(); i++)
        {
            // Returns true as soon as any character is a digit, so "a1" is true; Character.isDigit
            // also accepts digits from other scripts.
            if (Character.isDigit(str.charAt(i)))
                return true;
        }
        return false;
    }

    /**
     * 判断字符串中是否包含字母
     */
    public static boolean isCharic(String str)
    {
        if (str == null || str.length() == 0)
            return false;
        for (int i = 0; i < str.length(); i++)
        {
            // Character.isLetter also counts CJK ideographs as letters, so a string of Chinese
            // characters returns true.
            if (Character.isLetter(str.charAt(i)))
                return true;
        }
        return false;
    }

    /**
     * True only when the string holds at least one letter and at least one digit: "ab1" is true,
     * while "abc" and "123" are false.
     */
    public static boolean isContainNumberAndChar(String str)
    {
        return isCharic(str) && isNumeric(str);
    }

    /**
     * Wraps the argument in single quotes: ("f","x") gives "javascript:f('x')", and a null
     * argument gives "javascript:f('')".
     */
    public static String buildJsUrl(@NonNull String funtionString, String parmsString)
    {
        return "javascript:" + funtionString + "('" + StringUtil.nullIfEmpty(parmsString) + "')";
    }

    /**
     * Inserts the argument without quotes: ("f","1") gives "javascript:f(1)", so a number or JSON
     * text reaches the function as is.
     */
    public static String buildJsUrl2(@NonNull String funtionString, String parmsString)
    {
        return "javascript:" + funtionString + "(" + StringUtil.nullIfEmpty(parmsString) + ")";
    }


    public static boolean isNotStringNull(String string)
    {
        // Rejects blank strings and the text "null" in any letter case.
        return StringUtil.isNotBlank(string) && !string.equalsIgnoreCase("NULL") ? true : false;
    }

    /**
     *   判断资源分类
     */
    public static ResCommType setSbcCommType(String commyType)
    {
        // Accepts either the numeric code or the enum constant's name, so "3" and "CHILD_SONG"
        // both give CHILD_SONG; anything else, including null, returns null.
        ResCommType type = null;
        if ("1".equals(commyType) || "STORY".equals(commyType))
        {
            type = ResCommType.STORY;
        } else if ("2".equals(commyType) || "GUO_XUE".equals(commyType))
        {
            type = ResCommType.GUO_XUE;
        } else if ("3".equals(commyType) || "CHILD_SONG".equals(commyType))
        {
            type = ResCommType.CHILD_SONG;
        } else if ("4".equals(commyType) || "POETRY".equals(commyType))
        {
            type = ResCommType.POETRY;
        } else if ("5".equals(commyType) || "XIANG_SHENG".equals(commyType))
        {
            type = ResCommType.XIANG_SHENG;
        } else if ("6".equals(commyType) || "XIAO_PIN".equals(commyType))
        {
            type = ResCommType.XIAO_PIN;
        } else if ("7".equals(commyType) || "PING_SHU".equals(commyType))
        {
            type = ResCommType.PING_SHU;
        }
        return type;
    }

    /**
     * 手机号 隐藏
     */

    public static String phoneHidden(String phone)
    {
        // Blank input, including null, returns ""; a string that fails isTelephoneNumber is
        // returned unchanged.
        if (StringUtil.isBlank(phone))
        {
            phone = "";
        } else
        {
            if (StringUtil.isTelephoneNumber(phone))
            {
                //第四位到第七位替换为*
                StringBuilder sb=new StringBuilder();
                // Positions 3 to 6 are masked, so "13812345678" gives "138****5678".
                for (int i = 0; i < phone.length(); i++) {
                    char c = phone.charAt(i);
                    if (i >= 3 && i <= 6)
                    {
                        sb.append('*');
                    } else
                    {
                        sb.append(c);
                    }
                }
                return sb.toString();
            }
        }
        return phone;
    }

    /**
     * 是否是支付链接
     */
    public static boolean isPayUrl(String url)
    {
        // Matches a case-sensitive prefix against a fixed list of payment schemes and hosts; null
        // or "" gives false.
        return StringUtil.isNotEmpty(url) && (url.startsWith("https://mclient.alipay.com")
                || url.startsWith("alipays://platformapi/startApp")
                || url.startsWith("alipay://alipayclient")
                || url.startsWith("weixin://wap/pay")
                || url.startsWith("https://wx.tenpay.com"));
    }

    /**
     *  限制输入特殊字符：如空格，特殊符号
     */
    public static void setEditTextInhibitInputSpaChat(EditText editText)
    {
        InputFilter filter_space = new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                // Returning "" discards the inserted text and returning null keeps it; this filter
                // drops a source that is exactly one space.
                if(source.equals(" "))
                    return "";
                return null;
            }
        };

        InputFilter filter_speChat = new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                // The character class covers both ASCII and full-width punctuation. find() rejects
                // the whole inserted chunk if any one character matches, so pasting "ab!" inserts
                // nothing.
                String speChat = "[`~!@#_$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）— +|{}【】‘；：”“’。，、？]";
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(source.toString());
                if(matcher.find())
                    return "";
                return null;
            }
        };
        // setFilters replaces any filters already on the EditText, such as a length limit, with
        // these two.
        editText.setFilters(new InputFilter[]{filter_space, filter_speChat});
    }

    /**
     * 验证是否是包括数字和字母
     */
    public static boolean isContainNumberoRChar(String parmsString)
    {
        // The two lookaheads exclude all-digit and all-letter strings, so the value must be 8 to
        // 16 ASCII letters and digits that mix both kinds. "abc12345" passes, while "12345678" and
        // "abcdefgh" fail; a null argument throws.
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";
        return  parmsString.matches(regex);
    }

    public static String nullIfObjectEmpty(Object object)
    {
        if(object==null)
        {
            // A null object gives a fixed placeholder text instead of throwing.
            return "对象为空";
        }
        return object.toString();
    }

    /**
     * strings 为空的时候 返回 "stringArray 为空"
     */
    public static String printStringArray(String[] stringArray)
    {
        // Null and empty arrays give the same fixed text; otherwise Arrays.toString formats the
        // array, as in "[a, b]".
        if(stringArray==null || stringArray.length==0)
        {
            return "stringArray 为空";
        }
        return Arrays.toString(stringArray);
    }

    /**
     * MD5异或算法修改字符
     */
    public static String convertMD5(String md5)
    {
        char[] a = md5.toCharArray();

        for (int i = 0; i < a.length; i++)
        {

            // Each char is XORed with 't', so applying the method twice restores the input; a null
            // md5 throws.
            a[i] = (char) ((a[i]) ^ 't');

        }

        String s = new String(a);
        return s;
    }

    public static class GenderConvert
    {
        /**
         * The index is the numeric code, where 0 means unset and 1 and 2 are the two genders that
         * sexString2Int maps back.
         */
        private static final String[] gender = {"未设置", "男", "女"};

        public static String sexInt2String(int sex)
        {
            String re = "";
            // Codes outside 0 to 2 fall back to index 0, so the array is never read out of bounds.
            if (sex < 0 || sex > 2)
            {
                re = gender[0];
            } else
            {
                re = gender[sex];
            }
            return re;
        }

        public static int sexString2Int(String sex)
        {
            // Any text other than the two labels, including null, maps to 0.
            int re = 0;
            if ("男".equals(sex))
            {
                re = 1;
            } else if ("女".equals(sex))
            {
                re = 2;
            } else
            {
                re = 0;
            }
            return re;
        }

    }
}
