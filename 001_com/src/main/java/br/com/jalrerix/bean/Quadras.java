/*
 * Represents a court with a code, a numeric type, a description, int availability and covered
 * flags, a sport name and a TipoQuadra object. Saving and removal are forwarded to QuadrasDao.
 * cadastrar and deletar each create a new QuadrasDao, pass this instance and return the DAO's int
 * result unchanged, so every field the DAO reads must be set beforehand.
 */
package br.com.jalrerix.bean;

import br.com.jalrerix.dao.QuadrasDao;

/**
 * Bean do objeto Quadra. Esta classe representa a Quadra.
 *
 */
public class Quadras {

	private int codQuadra;
	private int tipo;
	private String descricao;
	/**
	 * Stored as an int rather than a boolean, and the bean places no limit on its values; the same
	 * holds for eCoberta.
	 */
	private int eDisponivel;
	private int eCoberta;
	private String esporte;
	private TipoQuadra tipoquadra;

	public Quadras() {

	}

	/**
	 * Leaves esporte null, so a caller that needs a sport name must call setEsporte afterwards.
	 * Note that disponiblidade comes before coberta in the parameters.
	 */
	public Quadras(int codQuadra, int tipo, String descricao, int disponiblidade, int coberta, TipoQuadra tipoquadra) {
		this.codQuadra = codQuadra;
		this.tipo = tipo;
		this.descricao = descricao;
		this.eCoberta = coberta;
		this.eDisponivel = disponiblidade;
		setTipoquadra(tipoquadra);
	}

	public int getCodQuadra() {
		return codQuadra;
	}

	public void setCodQuadra(int codQuadra) {
		this.codQuadra = codQuadra;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public int geteCoberta() {
		return eCoberta;
	}

	public void seteCoberta(int eCoberta) {
		this.eCoberta = eCoberta;
	}

	public int geteDisponivel() {
		return eDisponivel;
	}

	public void seteDisponivel(int eDisponivel) {
		this.eDisponivel = eDisponivel;
	}

	public String getEsporte() {
		return esporte;
	}

	public void setEsporte(String esporte) {
		this.esporte = esporte;
	}

	public TipoQuadra getTipoquadra() {
		return tipoquadra;
	}

	public void setTipoquadra(TipoQuadra tipoquadra) {
		this.tipoquadra = tipoquadra;
	}

	/**
	 * Omits tipoquadra, so two courts that differ only in that object print the same.
	 */
	@Override
	public String toString() {
		return "Quadras [codQuadra=" + codQuadra + ", descricao=" + descricao + ", tipo=" + tipo + ", esporte="
				+ esporte + ", eCoberta=" + eCoberta + ", eDisponivel=" + eDisponivel + "]";
	}

	/**
	 * Método para cadastrar a quadra
	 * 
	 * @return int
	 * */
	public int cadastrar() {

		QuadrasDao quadraDao = new QuadrasDao();

		return quadraDao.gravarNoBancoQuadra(this);
	}

	/**
	 * Método para deletar a quadra
	 * 
	 * @return int
	 * */
	public int deletar() {

		QuadrasDao quadraDao = new QuadrasDao();

		return quadraDao.excluirDoBancoQuadras(this);
	}

}
