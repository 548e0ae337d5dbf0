/*
 * Plain holder for a tournament: a code, a description, and the first and last weekday stored as
 * ints, with getters, setters and a text form.
 */
package br.com.jalrerix.bean;

/**
 * Bean do objeto Torneio. Esta classe representa os atributos de um torneio.
 *
 */
public class Torneio {

	private int codTorneio;
	private String descricao;
	/**
	 * Stored as given. Nothing here checks the range or that the start comes before the end, so
	 * callers must ensure both for diaSemanaInicio and diaSemanaFinal.
	 */
	private int diaSemanaInicio;
	private int diaSemanaFinal;

	public Torneio() {

	}

	public Torneio(int codTorneio, String descricao, int diaSemanaInicio, int diaSemanaFinal) {
		this.codTorneio = codTorneio;
		this.descricao = descricao;
		this.diaSemanaInicio = diaSemanaInicio;
		this.diaSemanaFinal = diaSemanaFinal;
	}

	public int getCodTorneio() {
		return codTorneio;
	}

	public void setCodTorneio(int codTorneio) {
		this.codTorneio = codTorneio;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public int getDiaSemanaInicio() {
		return diaSemanaInicio;
	}

	public void setDiaSemanaInicio(int diaSemanaInicio) {
		this.diaSemanaInicio = diaSemanaInicio;
	}

	public int getDiaSemanaFinal() {
		return diaSemanaFinal;
	}

	public void setDiaSemanaFinal(int diaSemanaFinal) {
		this.diaSemanaFinal = diaSemanaFinal;
	}

	/**
	 * Lists all four fields, e.g. Torneio [codTorneio=2, descricao=Copa, diaSemanaInicio=1,
	 * diaSemanaFinal=5].
	 */
	@Override
	public String toString() {
		return "Torneio [codTorneio=" + codTorneio + ", descricao=" + descricao + ", diaSemanaInicio="
				+ diaSemanaInicio + ", diaSemanaFinal=" + diaSemanaFinal + "]";
	}

}
