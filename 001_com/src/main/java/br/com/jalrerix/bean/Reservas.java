/*
 * Gathers everything about one booking: its code, a type given both as text and as a numeric code,
 * a description, start and end dates and times, and the courts involved. It also holds optional
 * links to a tournament, a school, a member and a maintenance record. The only persistence path is
 * cadastrar, which hands the whole object to ReservasDao.cadastrarReservasManutencoes and returns
 * its int result. The linked objects that the DAO reads must therefore be filled first.
 */
package br.com.jalrerix.bean;

import br.com.jalrerix.dao.ReservasDao;

import java.util.Date;
import java.util.List;

/**
 * Bean do objeto Reserva. Esta classe representa os atributos de uma reserva.
 *
 */
public class Reservas {

	private int codReserva;
	private String tipoReserva;
	private int codTipoReserva;
	private String descricao;
	/**
	 * Dates and times are separate Date fields. The setters and the constructor keep the given
	 * Date object itself, so changing that object later also changes this reservation.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private Date horaInicial;
	private Date horaFinal;
	private List<Quadras> quadras;
	private Torneio torneio;
	private Escolinha escolinha;
	private Associados associados;
	private Manutencoes manutencao;

	public Reservas() {

	}

	/**
	 * Sets every field except descricao, which stays null until setDescricao is called; the
	 * parameter man fills the manutencao field.
	 */
	public Reservas(int codReserva, String tipoReserva, int codTipoReserva, Date dataInicial, Date dataFinal,
			Date horaInicial, Date horaFinal, List<Quadras> quadras, Torneio torneio, Escolinha escolinha,
			Associados associados, Manutencoes man) {
		this.codReserva = codReserva;
		this.tipoReserva = tipoReserva;
		this.codTipoReserva = codTipoReserva;
		this.dataInicial = dataInicial;
		this.dataFinal = dataFinal;
		this.horaInicial = horaInicial;
		this.horaFinal = horaFinal;
		this.quadras = quadras;
		this.torneio = torneio;
		this.escolinha = escolinha;	
		this.associados = associados;
		this.manutencao  = man;
	}

	public int getCodReserva() {
		return codReserva;
	}

	public void setCodReserva(int codReserva) {
		this.codReserva = codReserva;
	}

	public String getTipoReserva() {
		return tipoReserva;
	}

	public void setTipoReserva(String tipoReserva) {
		this.tipoReserva = tipoReserva;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public int getCodTipoReserva() {
		return codTipoReserva;
	}

	public void setCodTipoReserva(int codTipoReserva) {
		this.codTipoReserva = codTipoReserva;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public Date getHoraInicial() {
		return horaInicial;
	}

	public void setHoraInicial(Date horaInicial) {
		this.horaInicial = horaInicial;
	}

	public Date getHoraFinal() {
		return horaFinal;
	}

	public void setHoraFinal(Date horaFinal) {
		this.horaFinal = horaFinal;
	}

	public List<Quadras> getQuadras() {
		return quadras;
	}

	public void setQuadras(List<Quadras> quadras) {
		this.quadras = quadras;
	}

	public Torneio getTorneio() {
		return torneio;
	}

	public void setTorneio(Torneio torneio) {
		this.torneio = torneio;
	}

	public Escolinha getEscolinha() {
		return escolinha;
	}

	public void setEscolinha(Escolinha escolinha) {
		this.escolinha = escolinha;
	}

	public Associados getAssociados() {
		return associados;
	}

	public void setAssociados(Associados associados) {
		this.associados = associados;
	}

	public Manutencoes getManutencoes() {
		return manutencao;
	}

	public void setManutencoes(Manutencoes m) {
		this.manutencao = m;
	}

	/**
	 * Leaves out descricao, both hours, associados and manutencao, and labels torneio as torneios.
	 * escolinha and quadras print through their own toString, so the list appears as [Quadras
	 * [...], ...].
	 */
	@Override
	public String toString() {
		return "Reservas [codReserva=" + codReserva + ", tipoReserva=" + tipoReserva + ", codTipoReserva="
				+ codTipoReserva + ", dataInicial=" + dataInicial + ", dataFinal=" + dataFinal + ", torneios=" + torneio
				+ ", escolinha=" + escolinha + ", quadras=" + quadras + "]";
	}

	/**
	 * Creates a fresh ReservasDao instance on each call and returns its result unchanged.
	 */
	public int cadastrar() {
		ReservasDao reservasDao = new ReservasDao();

		return reservasDao.cadastrarReservasManutencoes(this);
	}

	
	
	

}
