package codset;

/**
 * 代码集服务; t0105 只创建它, 不调用其方法
 */
public class CodSetSesBean {
	public CodSetSesBean() {
	}
}
