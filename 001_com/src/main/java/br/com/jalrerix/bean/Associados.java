package br.com.jalrerix.bean;

/**
 * Bean do objeto Associados. Esta classe representa um associado do clube.
 *
 */
public class Associados {

	private int codAssociado;
	private String categoria;
	private int matricula;
	private int numDependentes;
	private String nome;
	private String sobrenome;
	private String celular;

	public Associados() {

	}

	public Associados(int codAssociado, String categoria, int matricula, int numDependentes, String nome,
			String sobrenome, String celular) {
		this.codAssociado = codAssociado;
		this.categoria = categoria;
		this.matricula = matricula;
		this.numDependentes = numDependentes;
		this.nome = nome;
		this.sobrenome = sobrenome;
		this.celular = celular;
	}

	public String getCategoria() {
		return categoria;
	}

	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	public int getMatricula() {
		return matricula;
	}

	public void setMatricula(int matricula) {
		this.matricula = matricula;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getSobrenome() {
		return sobrenome;
	}

	public void setSobrenome(String sobrenome) {
		this.sobrenome = sobrenome;
	}
}
