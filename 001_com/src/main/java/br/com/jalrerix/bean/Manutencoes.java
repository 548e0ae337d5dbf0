/*
 * Holds one maintenance record as a code, a list of items, a list of integer quantities and a
 * float total. Its only behaviour is a tab-separated text form.
 */
package br.com.jalrerix.bean;

import java.util.ArrayList;

public class Manutencoes {

	private int codIManutencao;
	private ArrayList<Itens> itensManutencao;
	private ArrayList<Integer> qtds;
	private float valor_total;
	
	
	public int getCodIManutencao() {
		return codIManutencao;
	}
	public void setCodIManutencao(int codIManutencao) {
		this.codIManutencao = codIManutencao;
	}
	public ArrayList<Itens> getItensManutencao() {
		return itensManutencao;
	}
	public void setItensManutencao(ArrayList<Itens> itensManutencao) {
		this.itensManutencao = itensManutencao;
	}
	
	/**
	 * Returns the list stored by setQtds, although the getter and setter names differ.
	 */
	public ArrayList<Integer> getQtd() {
		return qtds;
	}
	public void setQtds(ArrayList<Integer> qtds) {
		this.qtds = qtds;
	}
	public float getValor_total() {
		return valor_total;
	}
	public void setValor_total(float valor_total) {
		this.valor_total = valor_total;
	}
	
	/**
	 * Gives the code, then a tab, then the total, e.g. code 7 and total 150 become 7\t150.0.
	 */
	@Override
	public String toString() {
		return String.valueOf(codIManutencao)+"\t"+String.valueOf(valor_total);
	}
	
	
}
