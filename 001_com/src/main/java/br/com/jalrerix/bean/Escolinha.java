/*
 * Describes a school schedule by code, description and one boolean per weekday, from Sunday (dom)
 * to Saturday (sab). Each day has a boolean setter, an isX reader and a getX reader that turns the
 * same flag into 1 or 0. Callers that need a number read getX, and callers testing the day read
 * isX. The two always agree because getX calls isX.
 */
package br.com.jalrerix.bean;

/**
 * Bean do objeto Escolinha. Esta classe representa as configurações da escolinha.
 *
 */
public class Escolinha {

	private int codEscolinha;
	private String descricao;
	private boolean dom;
	private boolean seg;
	private boolean ter;
	private boolean qua;
	private boolean qui;
	private boolean sex;
	private boolean sab;
	
	public Escolinha() {

	}
	/**
	 * The arguments run Sunday through Saturday in the same order as the fields, and domigo sets
	 * dom.
	 */
	public Escolinha(int codEscolinha, String descricao, boolean domigo, boolean segunda, boolean terca, boolean quarta, boolean quinta,
			boolean sexta, boolean sabado) {
		this.codEscolinha = codEscolinha;
		this.descricao = descricao;
		this.dom = domigo;
		this.seg = segunda;
		this.ter = terca;
		this.qua = quarta;
		this.qui = quinta;
		this.sex = sexta;
		this.sab = sabado;
	}
	public int getCodEscolinha() {
		return codEscolinha;
	}
	public void setCodEscolinha(int codEscolinha) {
		this.codEscolinha = codEscolinha;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	/**
	 * Derived from isDom: a schedule with dom true yields 1, otherwise 0. The other six getX
	 * methods follow the same pattern.
	 */
	public int getDom() {
		if(isDom())
			return 1;
		return 0;
	}
	public boolean isDom() {
		return dom;
	}
	public void setDom(boolean dom) {
		this.dom = dom;
	}
	public int getSeg() {
		if(isSeg())
			return 1;
		return 0;
	}
	public boolean isSeg() {
		return seg;
	}
	public void setSeg(boolean seg) {
		this.seg = seg;
	}
	public int getTer() {
		if(isTer())
			return 1;
		return 0;
	}
	public boolean isTer() {
		return ter;
	}
	public void setTer(boolean ter) {
		this.ter = ter;
	}
	public int getQua() {
		if(isQua())
			return 1;
		return 0;
	}
	public boolean isQua() {
		return qua;
	}
	public void setQua(boolean qua) {
		this.qua = qua;
	}
	public int getQui() {
		if(isQui())
			return 1;
		return 0;
	}
	public boolean isQui() {
		return qui;
	}
	public void setQui(boolean qui) {
		this.qui = qui;
	}
	public int getSex() {
		if(isSex())
			return 1;
		return 0;
	}
	public boolean isSex() {
		return sex;
	}
	public void setSex(boolean sex) {
		this.sex = sex;
	}
	public int getSab() {
		if(isSab())
			return 1;
		return 0;
	}
	public boolean isSab() {
		return sab;
	}
	public void setSab(boolean sab) {
		this.sab = sab;
	}
	/**
	 * Prints descricao under the label nome, e.g. Escolinha [codEscolinha=3, nome=Futsal,
	 * dom=false, seg=true, ...].
	 */
	@Override
	public String toString() {
		return "Escolinha [codEscolinha=" + codEscolinha + ", nome=" + descricao + ", dom=" + dom + ", seg=" + seg
				+ ", ter=" + ter + ", qua=" + qua + ", qui=" + qui + ", sex=" + sex + ", sab=" + sab + "]";
	}
	
	
	
	
}
