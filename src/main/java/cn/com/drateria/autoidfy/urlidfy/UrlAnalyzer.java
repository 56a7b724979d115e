/*
 * Factory and contract for a URL checker; UrlExtractor treats a null or empty result as invalid.
 */
package cn.com.drateria.autoidfy.urlidfy;

public abstract class UrlAnalyzer{
	
	static UrlAnalyzer create() {
		return new UrlAnalyzerImpl();
	}
	
	/**
	 * URL判定接口
	 */
	abstract String analyze(String s) throws Exception;
}
