package br.com.jalrerix.bean;

import br.com.jalrerix.dao.UsuarioDao;

/**
 * Bean do objeto Usuario. Esta classe representa um usuario do sistema e o seu acesso.
 *
 */
public class Usuario {

	private int matricula;
	private String nome;
	private Acessos acesso;
	private String senha;

	public Usuario() {

	}

	public Usuario(int matricula, String nome, Acessos acesso, String senha) {
		this.matricula = matricula;
		this.nome = nome;
		this.acesso = acesso;
		this.senha = senha;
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

	public Acessos getAcesso() {
		return acesso;
	}

	public void setAcesso(Acessos acesso) {
		this.acesso = acesso;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public int cadastrar() {
		return new UsuarioDao().cadastrar(this);
	}

	public int deletar() {
		return new UsuarioDao().deletar(this);
	}

	/** Preenche nome e acesso a partir da matricula. */
	public void buscar() {
		new UsuarioDao().BuscarUsuario(this);
	}
}
