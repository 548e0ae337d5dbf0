package br.com.jalrerix.bean;

import br.com.jalrerix.dao.QuadrasDao;

/**
 * Bean do objeto TipoQuadra. Esta classe representa o tipo (esporte) de uma quadra.
 *
 */
public class TipoQuadra {

	private int codTipo;
	private String descricao;

	public int getCodTipo() {
		return codTipo;
	}

	public void setCodTipo(int codTipo) {
		this.codTipo = codTipo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public int cadastrar() {
		return new QuadrasDao().gravarNoBancoTipoQuadra(this);
	}

	/** Preenche codigo e descricao a partir do tipo gravado que casa com os dados ja informados. */
	public void buscar() {
		new QuadrasDao().pesquisaTipo(this);
	}
}
