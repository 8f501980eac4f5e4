/*
 * Wraps a Usuario for its editor, either the given one or a new empty one, fixed once constructed.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

public class UsuarioEditorInput extends VelvonorEditorInputAdapter {
	private Usuario usuario;

	public UsuarioEditorInput(Usuario usuario) {
		super();
		this.usuario = usuario;
	}
	
	public UsuarioEditorInput() {
		super();
		this.usuario = new Usuario();
	}

	public Usuario getUsuario() {
		return usuario;
	}	
}
