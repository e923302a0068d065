package com.dranenex.weixin.utils;

import com.dranenex.myqdp.print.utils.Print;
import com.dranenex.myqdp.server.utils.ConvertUtils;
import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.weixin.common.base.WxParam;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

/**
 * 【微信】 网络工具类
 * 
 */
public class WxHttpUtils {

	/**
	 * 直接执行get请求<br>
	 * <p>
	 * 不携带任何参数,默认需要处理微信返回的错误码
	 * </p>
	 * 
	 * @param url
	 *            请求url字符串
	 * @return
	 * @throws CustomException
	 */
	public static String doSimpleGet(String url) throws CustomException {
		// true sends the reply through isHasWxError, which parses it as JSON.
		return doGet(url, null, null, true);
	}

	/**
	 * 直接执行get请求<br>
	 * <p>
	 * 携带请求参数，默认需要处理微信返回的错误码
	 * </p>
	 * 
	 * @param url
	 *            请求url字符串
	 * @param params
	 *            请求参数
	 * @return
	 * @throws CustomException
	 */
	public static String doSimpleGet(String url, Map<String, String> params) throws CustomException {
		return doGet(url, null, params, true);
	}

	/**
	 * get请求数据，携带参数
	 * <p>
	 * 不需要处理微信返回的错误码
	 * </p>
	 * 
	 * @param url
	 *            url路径
	 * @param params
	 *            参数
	 * @return
	 * @throws CustomException
	 */
	public static String doXmlGet(String url, Map<String, String> params) throws CustomException {
		// isHasWxError parses JSON, so the XML variants skip it.
		return doGet(url, null, params, false);
	}

	/**
	 * get请求数据，携带参数和请求头
	 * <p>
	 * 不需要处理微信返回的错误码
	 * </p>
	 * 
	 * @param url
	 *            url路径
	 * @param headers
	 *            请求头
	 * @param params
	 *            参数
	 * @return
	 * @throws CustomException
	 */
	public static String doXmlGet(String url, Map<String, String> headers, Map<String, String> params) throws CustomException {
		return doGet(url, headers, params, false);
	}

	/**
	 * get请求数据，携带参数和请求头
	 * 
	 * @param url
	 *            url路径
	 * @param headers
	 *            请求头
	 * @param params
	 *            参数
	 * @param isWxError
	 *            是否检测微信的错误码
	 * @return
	 * @throws CustomException
	 */
	public static String doGet(String url, Map<String, String> headers, Map<String, String> params, boolean isWxError) throws CustomException {
		// Any failure during the call, including reading the reply, is wrapped in CustomException.
		// The errcode check runs only after the client is closed.
		HttpGet httpGet = new HttpGet(url);
		if (headers != null) {
			// 添加请求头
			for (Entry<String, String> header : headers.entrySet()) {
				httpGet.addHeader(header.getKey(), header.getValue());
			}
		}

		// 添加参数
		Set<String> keys = null;
		String result = null;
		// A new pooled client is built for each call and closed by try-with-resources, so
		// connections are never reused between calls.
		try (CloseableHttpClient httpClient = gethttpClient()) {
			// Parameters are appended after a new "?", so url must not already carry a query
			// string. A null or empty map leaves the URL unchanged.
			if (null != params && !params.isEmpty()) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>(params.size());
				keys = params.keySet();
				for (String key : keys) {
					pairs.add(new BasicNameValuePair(key, params.get(key)));
				}
				// Form encoding in UTF-8: {js_code=a b} becomes "?js_code=a+b".
				url += "?" + EntityUtils.toString(new UrlEncodedFormEntity(pairs, Charset.forName("UTF-8")));
				httpGet.setURI(URI.create(url));
				// Masks the secret value up to the next comma or brace: "{appid=x, secret=abc}" is
				// logged as "{appid=x, secret=***}". The URL log below masks up to the next "&".
				Print.warn("【微信】 传递的参数：" + params.toString().replaceAll("secret=[^,}]*", "secret=***"));
			}
			// 日志中隐藏 secret 参数的值
			Print.warn("【微信】  请求方式：" + "get" + "  ,请求路径： " + url.replaceAll("secret=[^&]*", "secret=***"));

			HttpResponse httpResponse = httpClient.execute(httpGet);
			result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			Print.warn("【微信】 返回结果 ：" + result);
			httpGet.releaseConnection();
		} catch (Throwable e) {
			// Throwable is caught, so errors as well as exceptions come out as CustomException.
			throw new CustomException(e);
		}
		// 是否检测微信的错误码
		if (isWxError) {
			// Runs on the text already read. A reply whose errcode is absent or 0 passes.
			isHasWxError(result);
		}
		return result;
	}

	/**
	 * 直接执行post请求(一般用于json格式数据)<br>
	 * <p>
	 * 携带请求数据，默认需要处理微信返回的错误码
	 * </p>
	 * 
	 * @param url
	 *            url路径
	 * @param data
	 *            请求的json字符串
	 * @return
	 * @throws CustomException
	 */
	public static String doSimplePost(String url, String data) throws CustomException {
		return doPost(url, null, data, true);
	}

	/**
	 * 直接执行post请求(一般用于json格式数据)<br>
	 * <p>
	 * 携带请求数据，由isWxError决定是否处理微信返回的错误码
	 * </p>
	 * 
	 * @param url
	 *            url路径
	 * @param data
	 *            请求的json字符串
	 * @param isWxError
	 *            是否检测微信的错误码
	 * @return
	 * @throws CustomException
	 */
	public static String doSimplePost(String url, String data, boolean isWxError) throws CustomException {
		return doPost(url, null, data, isWxError);
	}

	/**
	 * 执行post请求(一般用于xml格式数据)
	 * <p>
	 * 携带请求数据，不需要处理微信返回的错误码
	 * </p>
	 * 
	 * @param url
	 *            url路径
	 * @param data
	 *            请求的xml字符串
	 * @return
	 * @throws CustomException
	 */
	public static String doXmlPost(String url, String data) throws CustomException {
		return doPost(url, null, data, false);
	}

	/**
	 * 执行post请求(一般用于xml格式数据)
	 * <p>
	 * 需要携带请求参数和请求头，不需要处理微信返回的错误码
	 * </p>
	 * 
	 * @param url
	 *            url路径
	 * @param headers
	 *            请求头
	 * @param data
	 *            请求的xml字符串
	 * @return
	 * @throws CustomException
	 */
	public static String doXmlPost(String url, Map<String, String> headers, String data) throws CustomException {
		return doPost(url, headers, data, false);
	}

	/**
	 * 执行post请求
	 * 
	 * @param url
	 *            url路径
	 * @param headers
	 *            请求头
	 * @param data
	 *            请求的xml字符串
	 * @param isWxError
	 *            是否检测微信的错误码
	 * @return
	 * @throws CustomException
	 */
	public static String doPost(String url, Map<String, String> headers, String data, boolean isWxError) throws CustomException {
		HttpPost httpPost = new HttpPost(url);
		if (headers != null) {
			// 添加请求头
			for (Entry<String, String> header : headers.entrySet()) {
				httpPost.addHeader(header.getKey(), header.getValue());
			}
		}
		Print.warn("【微信】  请求方式：" + "post" + "  ,请求路径： " + url + " ,请求的数据 ：" + data);

		// 添加参数
		StringEntity entity = new StringEntity(data, Charset.forName("UTF-8"));
		// The content type is always application/json with UTF-8, including when the XML variants
		// call this.
		entity.setContentType("application/json; charset=utf-8");
		httpPost.setEntity(entity);

		// 获取返回字符串
		String result = null;
		// As in doGet, a client is built and closed for every call.
		try (CloseableHttpClient httpClient = gethttpClient()) {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			Print.warn("【微信】 返回结果 ：" + result);
			httpPost.releaseConnection();
		} catch (Exception e) {
			throw new CustomException(e);
		}
		// 是否检测微信的错误码
		if (isWxError) {
			isHasWxError(result);
		}
		return result;
	}

	/**
	 * 【微信】支付接口 执行post请求,并携带证书
	 * <p>
	 * 即需要双向证书（如退款时）
	 * </p>
	 * <p>
	 * 不需要处理微信返回的错误码
	 * </p>
	 * 
	 * @param url
	 *            url路径
	 * @param data
	 *            请求的xml字符串
	 * @return
	 * @throws CustomException
	 */
	public static String doPayCertificatePost(String url, String data) throws CustomException {
		return doPayCertificatePost(url, null, data);
	}

	/**
	 * 【微信】支付接口 执行post请求,并携带证书
	 * <p>
	 * 即需要双向证书（如退款时）
	 * </p>
	 * <p>
	 * 不需要处理微信返回的错误码
	 * </p>
	 * 
	 * @param url
	 *            url路径
	 * @param headers
	 *            请求头
	 * @param data
	 *            请求的xml字符串
	 * @return
	 * @throws CustomException
	 */
	public static String doPayCertificatePost(String url, Map<String, String> headers, String data) throws CustomException {
		HttpPost httpPost = new HttpPost(url);
		if (headers != null) {
			// 添加请求头
			for (Entry<String, String> header : headers.entrySet()) {
				httpPost.addHeader(header.getKey(), header.getValue());
			}
		}
		Print.warn("【微信】  请求方式：" + "post" + "  ,请求路径： " + url + " ,请求的数据 ：" + data);

		// 添加参数
		StringEntity entity = new StringEntity(data, Charset.forName("UTF-8"));
		entity.setContentType("application/json; charset=utf-8");
		httpPost.setEntity(entity);

		// 获取返回字符串
		String result = null;
		// The client carries the merchant's PKCS12 key. A missing or unreadable key file fails
		// while the resource is created and comes out as CustomException.
		try (CloseableHttpClient httpClient = getCertificateHttpClient()) {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			Print.warn("【微信】 返回结果 ：" + result);
			httpPost.releaseConnection();
		} catch (Exception e) {
			e.printStackTrace();
			throw new CustomException(e);
		}
		// No errcode check: pay replies are XML and are checked by the caller's checkResult.
		return result;

	}

	/**
	 * 检查微信接口是否调用失败
	 * 
	 * @param result
	 * @throws CustomException
	 */
	private static void isHasWxError(String result) throws CustomException {
		System.err.println(result);
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) ConvertUtils.json2Object(result, false);
		if (map.get("errcode") != null && !"0".equals(map.get("errcode") + "")) {
			// errcode and errmsg become the exception's code and message. A missing errmsg appears
			// as the text "null".
			throw new CustomException(map.get("errcode") + "", map.get("errmsg") + "");
		}
	}

	/**
	 * 获取HttpClient实例
	 * 
	 * @return
	 */
	private static CloseableHttpClient gethttpClient() {
		// At most 5 connections in total and per route, but the pool lives only as long as one
		// call's client.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", SSLConnectionSocketFactory.getSocketFactory()).build();
		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(registry);
		// 连接池最大并发连接数
		connectionManager.setMaxTotal(5);
		// 单路由最大并发数
		connectionManager.setDefaultMaxPerRoute(5);
		// All three timeouts are 8000 ms: connecting, waiting between data packets, and waiting
		// for a pooled connection.
		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(8000) // socket读数据连接时间，毫秒
				.setConnectTimeout(8000) // 连接创建超时时间
				.setConnectionRequestTimeout(8000) // 连接池获取连接时间
				.build();

		return HttpClientBuilder.create().setDefaultRequestConfig(requestConfig)
				// 设置连接池管理
				.setConnectionManager(connectionManager).build();
	}

	/**
	 * 获取携带证书的HttpClient实例
	 * 
	 * @return
	 * @throws Exception
	 */
	private static CloseableHttpClient getCertificateHttpClient() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// The key file path is resolved against the working directory (user.dir), not the
		// classpath.
		FileInputStream instream = new FileInputStream(new File(System.getProperty("user.dir") + File.separator + WxParam.getPayMchKeyPath()));
		try {
			// The merchant id is used both as the PKCS12 store password and as the key password
			// below.
			keyStore.load(instream, WxParam.getMchId().toCharArray());
		} finally {
			instream.close();
		}
		SSLContext sslcontext = SSLContexts.custom().loadKeyMaterial(keyStore, WxParam.getMchId().toCharArray()).build();

		// Only https connections present the client certificate. http uses the plain socket
		// factory.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory())
				// 用于证书双向验证
				.register("https", new SSLConnectionSocketFactory(sslcontext)).build();
		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(registry);
		// 连接池最大并发连接数
		connectionManager.setMaxTotal(5);
		// 单路由最大并发数
		connectionManager.setDefaultMaxPerRoute(5);
		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(8000) // socket读数据连接时间，毫秒
				.setConnectTimeout(8000) // 连接创建超时时间
				.setConnectionRequestTimeout(8000) // 连接池获取连接时间
				.build();

		return HttpClientBuilder.create().setDefaultRequestConfig(requestConfig)
				// 设置连接池管理
				.setConnectionManager(connectionManager).build();
	}

}
