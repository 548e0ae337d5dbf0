package br.com.jalrerix.bean;

import br.com.jalrerix.dao.ItensDao;

/**
 * Bean do objeto Item. Esta classe representa um item usado nas manutencoes.
 *
 */
public class Itens {

	private int codItem;
	private String descricao;
	private float valor;

	public Itens() {

	}

	public Itens(String descricao, float valor) {
		this.descricao = descricao;
		this.valor = valor;
	}

	public int getCodItem() {
		return codItem;
	}

	public void setCodItem(int codItem) {
		this.codItem = codItem;
	}

	public String getDescricao() {
		return descricao;
	}

	public float getValor() {
		return valor;
	}

	public int cadastrar() {
		return new ItensDao().cadastrar(this);
	}

	public int deletar() {
		return new ItensDao().deletar(this);
	}

	/** Copia para este objeto o item gravado com o mesmo codigo. */
	public void buscar() {
		Itens aux = new ItensDao().buscarItem(this);
		codItem = aux.codItem;
		descricao = aux.descricao;
		valor = aux.valor;
	}
}
