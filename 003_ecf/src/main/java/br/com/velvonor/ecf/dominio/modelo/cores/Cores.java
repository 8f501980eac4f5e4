/*
 * Maps a set of colors to a Portuguese label and two image paths under assets/ecfStatus, a small
 * and a larger bullet icon.
 */
package br.com.velvonor.ecf.dominio.modelo.cores;

public enum Cores {

	BLACK("Preto", "assets/ecfStatus/bullet_black.png", "assets/ecfStatus/bullet_black32.png"), 
	BLUE("Azul", "assets/ecfStatus/bullet_blue.png", "assets/ecfStatus/bullet_blue32.png"), 
	GREEN("Verde", "assets/ecfStatus/bullet_green.png", "assets/ecfStatus/bullet_green32.png"), 
	ORANGE("Laranja", "assets/ecfStatus/bullet_orange.png", "assets/ecfStatus/bullet_orange32.png"), 
	PURPLE("Roxo", "assets/ecfStatus/bullet_purple.png", "assets/ecfStatus/bullet_purple32.png"), 
	RED("Vermelho", "assets/ecfStatus/bullet_red.png", "assets/ecfStatus/bullet_red32.png"), 
	WHITE("Branco", "assets/ecfStatus/bullet_white.png", "assets/ecfStatus/bullet_white32.png"), 
	YELLOW("Amarelo", "assets/ecfStatus/bullet_yellow.png", "assets/ecfStatus/bullet_yellow32.png");

	/**
	 * These fields are not final, but only the constructor assigns them and no setter exists, so
	 * each constant's values stay fixed after class loading.
	 */
	private String descricao;
	/**
	 * Points to the image file without the size suffix, e.g. bullet_red.png for RED.
	 */
	private String path16;
	/**
	 * Points to the same image name with a 32 suffix, e.g. bullet_red32.png for RED.
	 */
	private String path32;

	private Cores(String descricao, String path16, String path32) {
		this.descricao = descricao;
		this.path16 = path16;
		this.path32 = path32;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getPath16() {
		return path16;
	}

	public String getPath32() {
		return path32;
	}

}
