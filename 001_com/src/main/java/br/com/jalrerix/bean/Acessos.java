/*
 * Holds one access profile as a description plus six int flags, and saves, removes or loads it
 * through AcessosDao. cadastrar and deletar each build a fresh AcessosDao, hand it this object and
 * pass back its int result. buscar asks the DAO for a matching record and copies the answer onto
 * this instance, so callers fill the lookup fields first and read the rest afterwards.
 */
package br.com.jalrerix.bean;

import br.com.jalrerix.dao.AcessosDao;

/**
 * Bean do objeto acesso. Esta classe representa as configurações de acesso do usuário.
 *
 */
public class Acessos {

	private int codAcesso;
	private String descricao;
	private int adm;
	private  int quadras; 
	private  int reservas;  
	private  int manutencoes; 
	private  int itens; 
	private  int relatorios;
	public int getCodAcesso() {
		return codAcesso;
	}
	public void setCodAcesso(int codAcesso) {
		this.codAcesso = codAcesso;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public int getAdm() {
		return adm;
	}
	public void setAdm(int adm) {
		this.adm = adm;
	}
	public int getQuadras() {
		return quadras;
	}
	public void setQuadras(int quadras) {
		this.quadras = quadras;
	}
	public int getReservas() {
		return reservas;
	}
	public void setReservas(int reservas) {
		this.reservas = reservas;
	}
	public int getManutencoes() {
		return manutencoes;
	}
	public void setManutencoes(int manutencoes) {
		this.manutencoes = manutencoes;
	}
	public int getItens() {
		return itens;
	}
	public void setItens(int itens) {
		this.itens = itens;
	}
	public int getRelatorios() {
		return relatorios;
	}
	public void setRelatorios(int relatorios) {
		this.relatorios = relatorios;
	}
	
	/**
	 * Método para cadastrar o acesso
	 * 
	 * @return int
	 * */	
	public int cadastrar(){
		
		AcessosDao acessoDao = new AcessosDao();
		
		return acessoDao.cadastrar(this);
	}

	/**
	 * Método para deletar um catdastro de acesso
	 * 
	 * @return int
	 * */	
	public int deletar() {
		
		AcessosDao acessoDao = new AcessosDao() ;
		
		return acessoDao.deletar(this) ;
	}
	/**
	 * Overwrites all eight fields, codAcesso included, with those of the object that buscaAcesso
	 * returns, so that object must not be null. Which fields of this instance serve as the search
	 * key is decided inside the DAO.
	 */
	public void  buscar() {
		AcessosDao acessoDao = new AcessosDao() ;
		Acessos aux = acessoDao.buscaAcesso(this);
		codAcesso = aux.codAcesso;
		descricao = aux.descricao ;
		adm = aux.adm;
		quadras = aux.quadras;
		itens = aux.itens;
		manutencoes = aux.manutencoes;
		reservas = aux.reservas;
		relatorios = aux.relatorios;
		
	}
	
}
