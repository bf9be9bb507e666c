package dev.lanrorel.livestudio;

public final class R {
  private R() {
  }

  public static final class color {
    public static int icono_fondo = 2131034186;

    private color() {
    }
  }

  public static final class drawable {
    public static int ic_estudio_micro = 2131165296;

    public static int ic_estudio_micro_off = 2131165297;

    public static int ic_facebook = 2131165298;

    public static int ic_flecha = 2131165299;

    public static int ic_youtube = 2131165300;

    public static int icono_frente = 2131165301;

    public static int logo = 2131165302;

    private drawable() {
    }
  }

  public static final class font {
    public static int barlow_condensed_bold = 2131230720;

    public static int barlow_condensed_semibold = 2131230721;

    public static int barlow_medium = 2131230722;

    public static int barlow_regular = 2131230723;

    public static int barlow_semibold = 2131230724;

    private font() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;

    public static int ic_launcher_round = 2131558401;

    private mipmap() {
    }
  }

  public static final class plurals {
    public static int biblioteca_equipos_de_liga = 2131623936;

    private plurals() {
    }
  }

  public static final class string {
    public static int action_back = 2131755035;

    public static int action_choose = 2131755036;

    public static int action_choose_crest = 2131755037;

    public static int action_connect = 2131755038;

    public static int action_create_league = 2131755039;

    public static int action_create_team = 2131755040;

    public static int action_delete_team = 2131755041;

    public static int action_grant_permission = 2131755042;

    public static int action_next = 2131755043;

    public static int action_pick_team = 2131755044;

    public static int action_resume_match = 2131755045;

    public static int action_save = 2131755046;

    public static int action_start_stream = 2131755047;

    public static int actualizar_abrir_ajustes = 2131755048;

    public static int actualizar_abrir_navegador = 2131755049;

    public static int actualizar_bajando = 2131755050;

    public static int actualizar_consultando = 2131755051;

    public static int actualizar_disponible = 2131755052;

    public static int actualizar_fallo_mensaje = 2131755053;

    public static int actualizar_fallo_titulo = 2131755054;

    public static int actualizar_ilegible_mensaje = 2131755055;

    public static int actualizar_ilegible_titulo = 2131755056;

    public static int actualizar_permiso_mensaje = 2131755057;

    public static int actualizar_permiso_titulo = 2131755058;

    public static int actualizar_rota_mensaje = 2131755059;

    public static int actualizar_rota_titulo = 2131755060;

    public static int actualizar_servidor_atras = 2131755061;

    public static int actualizar_ultima = 2131755062;

    public static int actualizar_ultima_titulo = 2131755063;

    public static int actualizar_verificando = 2131755064;

    public static int aire_en_vivo = 2131755065;

    public static int aire_preparando = 2131755066;

    public static int aire_repeticion = 2131755067;

    public static int aire_volver_al_vivo = 2131755068;

    public static int app_name = 2131755072;

    public static int armado_aviso_equipo_del_otro_lado = 2131755073;

    public static int armado_aviso_intercambiados = 2131755074;

    public static int armado_falta = 2131755075;

    public static int asistente_elegir_liga = 2131755076;

    public static int asistente_elegir_local = 2131755077;

    public static int asistente_elegir_visitante = 2131755078;

    public static int asistente_liga_campo = 2131755079;

    public static int asistente_partido_seccion_equipos = 2131755080;

    public static int asistente_partido_seccion_liga = 2131755081;

    public static int asistente_servidor_a_mano = 2131755082;

    public static int asistente_volver = 2131755083;

    public static int badge_repeticion = 2131755084;

    public static int biblioteca_abrir_liga = 2131755085;

    public static int biblioteca_volver = 2131755086;

    public static int btn_micro_activar = 2131755087;

    public static int btn_micro_silenciar = 2131755088;

    public static int btn_stop = 2131755089;

    public static int campo_con_valor = 2131755097;

    public static int capa_key = 2131755098;

    public static int cd_aire_en_repeticion = 2131755099;

    public static int cd_aire_preparando = 2131755100;

    public static int cd_barra_de_zoom = 2131755101;

    public static int cd_destino_estado = 2131755102;

    public static int cd_emision_conectando = 2131755103;

    public static int cd_emision_grabando = 2131755104;

    public static int cd_emision_reconectando = 2131755105;

    public static int cd_escena_configurar = 2131755106;

    public static int cd_escena_todavia_no = 2131755107;

    public static int cd_fuente_archivo_activa = 2131755108;

    public static int cd_fuente_archivo_disponible = 2131755109;

    public static int cd_gol_local = 2131755110;

    public static int cd_gol_visitante = 2131755111;

    public static int cd_lienzo_adelante = 2131755112;

    public static int cd_lienzo_agregar = 2131755113;

    public static int cd_lienzo_agregar_carrusel = 2131755114;

    public static int cd_lienzo_agregar_marcador = 2131755115;

    public static int cd_lienzo_agregar_widget = 2131755116;

    public static int cd_lienzo_ajustes = 2131755117;

    public static int cd_lienzo_cerrar = 2131755118;

    public static int cd_lienzo_cerrar_panel = 2131755119;

    public static int cd_lienzo_cerrar_tipos = 2131755120;

    public static int cd_lienzo_contener = 2131755121;

    public static int cd_lienzo_cuadro = 2131755122;

    public static int cd_lienzo_cubrir = 2131755123;

    public static int cd_lienzo_deshacer = 2131755124;

    public static int cd_lienzo_duplicar = 2131755125;

    public static int cd_lienzo_imagen = 2131755126;

    public static int cd_lienzo_intervalo = 2131755127;

    public static int cd_lienzo_marcador_periodo = 2131755128;

    public static int cd_lienzo_marcador_tiempo = 2131755129;

    public static int cd_lienzo_mover_derecha = 2131755130;

    public static int cd_lienzo_mover_izquierda = 2131755131;

    public static int cd_lienzo_quitar = 2131755132;

    public static int cd_lienzo_quitar_widget = 2131755133;

    public static int cd_lienzo_rehacer = 2131755134;

    public static int cd_lienzo_sentido_derecha_izquierda = 2131755135;

    public static int cd_lienzo_sentido_izquierda_derecha = 2131755136;

    public static int cd_liga_escenas = 2131755137;

    public static int cd_mover_el_panel = 2131755138;

    public static int cd_orientacion = 2131755139;

    public static int cd_orientacion_al_aire = 2131755140;

    public static int cd_repeticion_abrir = 2131755141;

    public static int cd_repeticion_actualizar = 2131755142;

    public static int cd_repeticion_asa_estado = 2131755143;

    public static int cd_repeticion_asa_fin = 2131755144;

    public static int cd_repeticion_asa_inicio = 2131755145;

    public static int cd_repeticion_cabeza = 2131755146;

    public static int cd_repeticion_cabeza_estado = 2131755147;

    public static int cd_repeticion_duracion = 2131755148;

    public static int cd_repeticion_fragmento = 2131755149;

    public static int cd_repeticion_previa_pausar = 2131755150;

    public static int cd_repeticion_previa_reproducir = 2131755151;

    public static int cd_restar_gol = 2131755152;

    public static int cd_zoom_abrir = 2131755153;

    public static int cd_zoom_cerrar = 2131755154;

    public static int cd_zoom_valor_de_la_barra = 2131755155;

    public static int color_ambar = 2131755158;

    public static int color_azul = 2131755159;

    public static int color_blanco = 2131755160;

    public static int color_elegido = 2131755161;

    public static int color_naranja = 2131755162;

    public static int color_opcion = 2131755163;

    public static int color_personalizado = 2131755164;

    public static int color_rojo = 2131755165;

    public static int color_turquesa = 2131755166;

    public static int color_verde = 2131755167;

    public static int color_violeta = 2131755168;

    public static int cuenta_conectada = 2131755192;

    public static int cuenta_conectando = 2131755193;

    public static int cuenta_error = 2131755194;

    public static int cuenta_key = 2131755195;

    public static int cuenta_sin_conectar = 2131755196;

    public static int destination_facebook = 2131755199;

    public static int destination_phone = 2131755200;

    public static int destination_server = 2131755201;

    public static int destination_server_hint = 2131755202;

    public static int destination_server_invalid = 2131755203;

    public static int destination_youtube = 2131755204;

    public static int destinations_title = 2131755205;

    public static int destino_a_mano_dato = 2131755206;

    public static int destino_grabacion = 2131755207;

    public static int destinos_agregar_servidor = 2131755208;

    public static int destinos_editar_descripcion = 2131755209;

    public static int destinos_editar_titulo = 2131755210;

    public static int destinos_ir_al_estudio = 2131755211;

    public static int destinos_key = 2131755212;

    public static int destinos_listo = 2131755213;

    public static int destinos_motivo_direccion = 2131755214;

    public static int destinos_motivo_sin_salidas = 2131755215;

    public static int destinos_preparando = 2131755216;

    public static int destinos_publication_description_label = 2131755217;

    public static int destinos_publication_title = 2131755218;

    public static int destinos_publication_title_label = 2131755219;

    public static int destinos_section_outputs = 2131755220;

    public static int destinos_section_quality = 2131755221;

    public static int destinos_titulo_aviso = 2131755222;

    public static int detalle_partido = 2131755223;

    public static int elegir_equipo_crear = 2131755225;

    public static int elegir_liga = 2131755226;

    public static int elegir_liga_crear = 2131755227;

    public static int emision_caida = 2131755228;

    public static int emision_conectando = 2131755229;

    public static int emision_conexion_rechazada = 2131755230;

    public static int emision_conexion_rechazada_con_motivo = 2131755231;

    public static int emision_direccion_invalida = 2131755232;

    public static int emision_grabando = 2131755233;

    public static int emision_motivo_con_espacios = 2131755234;

    public static int emision_motivo_puerto = 2131755235;

    public static int emision_motivo_sin_camino = 2131755236;

    public static int emision_motivo_sin_servidor = 2131755237;

    public static int emision_notificacion_conectando_texto = 2131755238;

    public static int emision_notificacion_conectando_titulo = 2131755239;

    public static int emision_notificacion_grabando_texto = 2131755240;

    public static int emision_notificacion_grabando_titulo = 2131755241;

    public static int emision_notificacion_reconectando_texto = 2131755242;

    public static int emision_reconectando = 2131755243;

    public static int emision_sigue_al_aire = 2131755244;

    public static int emision_sin_previa = 2131755245;

    public static int equipo_campo_liga = 2131755246;

    public static int equipo_campo_nombre = 2131755247;

    public static int equipo_falta_liga = 2131755248;

    public static int equipo_falta_nombre = 2131755249;

    public static int equipo_liga_aviso_cuerpo = 2131755250;

    public static int equipo_liga_aviso_titulo = 2131755251;

    public static int equipo_liga_elegida = 2131755252;

    public static int equipo_logo_no_legible = 2131755253;

    public static int equipo_pista_nombre = 2131755254;

    public static int equipo_titulo = 2131755255;

    public static int equipo_titulo_nuevo = 2131755256;

    public static int error_camera_permission = 2131755257;

    public static int error_grabacion_abrir = 2131755258;

    public static int error_grabacion_concatenar = 2131755259;

    public static int error_grabacion_crear = 2131755260;

    public static int error_mic_permission = 2131755261;

    public static int escena_configurar = 2131755262;

    public static int escena_en_vivo = 2131755263;

    public static int escena_en_vivo_detalle = 2131755264;

    public static int escena_espera = 2131755265;

    public static int escena_espera_detalle = 2131755266;

    public static int escena_final = 2131755267;

    public static int escena_final_detalle = 2131755268;

    public static int escena_key = 2131755269;

    public static int escena_pildora_cambiar = 2131755270;

    public static int escena_todavia_no = 2131755271;

    public static int escena_vs = 2131755272;

    public static int escenas_de_la_liga_titulo = 2131755273;

    public static int estudio_open_publication = 2131755274;

    public static int estudio_publicacion_terminada = 2131755275;

    public static int estudio_reloj_avanzar_periodo = 2131755276;

    public static int estudio_reloj_cancelar = 2131755277;

    public static int estudio_reloj_corregir = 2131755278;

    public static int estudio_reloj_correr = 2131755279;

    public static int estudio_reloj_detener = 2131755280;

    public static int estudio_reloj_listo = 2131755281;

    public static int estudio_reloj_rechazo_formato = 2131755282;

    public static int estudio_reloj_rechazo_minutos = 2131755283;

    public static int estudio_reloj_rechazo_segundos = 2131755284;

    public static int estudio_seccion_emision = 2131755285;

    public static int estudio_seccion_marcador = 2131755286;

    public static int estudio_volver_al_armado = 2131755287;

    public static int facebook_app_id = 2131755288;

    public static int facebook_client_token = 2131755289;

    public static int facebook_destination_profile = 2131755290;

    public static int facebook_pidiendo_permiso = 2131755291;

    public static int facebook_preparando = 2131755292;

    public static int facebook_sin_permiso = 2131755293;

    public static int facebook_visibility_friends = 2131755294;

    public static int facebook_visibility_public = 2131755295;

    public static int facebook_visibility_self = 2131755296;

    public static int falta_conectar_cuenta = 2131755297;

    public static int falta_destino = 2131755298;

    public static int fb_login_protocol_scheme = 2131755299;

    public static int field_color = 2131755300;

    public static int field_name = 2131755301;

    public static int field_sport = 2131755302;

    public static int fuente_archivo_activa = 2131755303;

    public static int fuente_archivo_elegir = 2131755304;

    public static int grabado = 2131755305;

    public static int inicio_actualizar = 2131755308;

    public static int inicio_marca = 2131755309;

    public static int library_leagues = 2131755310;

    public static int library_teams = 2131755311;

    public static int lienzo_agregar = 2131755312;

    public static int lienzo_agregar_carrusel = 2131755313;

    public static int lienzo_animacion = 2131755314;

    public static int lienzo_cantidad = 2131755315;

    public static int lienzo_contener = 2131755316;

    public static int lienzo_cota_valor = 2131755317;

    public static int lienzo_cubrir = 2131755318;

    public static int lienzo_encuadre = 2131755319;

    public static int lienzo_escena_en_vivo = 2131755320;

    public static int lienzo_escena_espera = 2131755321;

    public static int lienzo_escena_final = 2131755322;

    public static int lienzo_fracciones = 2131755323;

    public static int lienzo_imagenes = 2131755324;

    public static int lienzo_intervalo = 2131755325;

    public static int lienzo_intervalo_valor = 2131755326;

    public static int lienzo_listo = 2131755327;

    public static int lienzo_marcador = 2131755328;

    public static int lienzo_marcador_celdas = 2131755329;

    public static int lienzo_marcador_periodo = 2131755330;

    public static int lienzo_marcador_tiempo = 2131755331;

    public static int lienzo_mover_derecha = 2131755332;

    public static int lienzo_mover_izquierda = 2131755333;

    public static int lienzo_opacidad = 2131755334;

    public static int lienzo_opacidad_valor = 2131755335;

    public static int lienzo_panel_ajustes = 2131755336;

    public static int lienzo_previa = 2131755337;

    public static int lienzo_quitar = 2131755338;

    public static int lienzo_sentido = 2131755339;

    public static int lienzo_sentido_derecha_izquierda = 2131755340;

    public static int lienzo_sentido_izquierda_derecha = 2131755341;

    public static int lienzo_sin_imagenes = 2131755342;

    public static int lienzo_sin_medios = 2131755343;

    public static int lienzo_titulo = 2131755344;

    public static int lienzo_widget_carrusel = 2131755345;

    public static int lienzo_widget_marcador = 2131755346;

    public static int liga_abrir_equipo = 2131755347;

    public static int liga_cancelar = 2131755348;

    public static int liga_equipos_cuenta = 2131755349;

    public static int liga_escenas_detalle = 2131755350;

    public static int liga_falta_nombre = 2131755351;

    public static int liga_key = 2131755352;

    public static int ligas_detalle = 2131755353;

    public static int marcador_descripcion = 2131755420;

    public static int marcador_descripcion_min = 2131755421;

    public static int marcador_estilo_key = 2131755422;

    public static int marcador_mas = 2131755423;

    public static int marcador_menos = 2131755424;

    public static int micro_silenciado_key = 2131755426;

    public static int nav_leagues = 2131755427;

    public static int nav_stream = 2131755428;

    public static int nav_teams = 2131755429;

    public static int notification_channel = 2131755432;

    public static int notification_live = 2131755433;

    public static int notification_live_text = 2131755434;

    public static int orientacion_key = 2131755435;

    public static int overlay_layer_label = 2131755436;

    public static int panel_posicion_horizontal_key = 2131755437;

    public static int panel_posicion_vertical_key = 2131755438;

    public static int partido_key = 2131755439;

    public static int partido_listo = 2131755440;

    public static int placa_descripcion = 2131755441;

    public static int placa_espera_detalle = 2131755442;

    public static int placa_espera_titulo = 2131755443;

    public static int placa_final_detalle = 2131755444;

    public static int placa_final_titulo = 2131755445;

    public static int prefs_name = 2131755446;

    public static int preview_label = 2131755447;

    public static int pulido_cd_escena_al_aire = 2131755448;

    public static int pulido_cd_escena_fuera = 2131755449;

    public static int pulido_dato_bitrate = 2131755450;

    public static int pulido_dato_bitrate_esperando = 2131755451;

    public static int pulido_dato_tiempo = 2131755452;

    public static int pulido_destino_servidor = 2131755453;

    public static int pulido_dialogo_cancelar = 2131755454;

    public static int pulido_dialogo_direccion_accion = 2131755455;

    public static int pulido_dialogo_direccion_titulo = 2131755456;

    public static int pulido_dialogo_salir_confirmar = 2131755457;

    public static int pulido_dialogo_salir_cuerpo = 2131755458;

    public static int pulido_dialogo_salir_titulo = 2131755459;

    public static int pulido_marcador_descripcion = 2131755460;

    public static int pulido_marcador_descripcion_min = 2131755461;

    public static int repeticion_actualizar = 2131755464;

    public static int repeticion_al_principio = 2131755465;

    public static int repeticion_avanzar = 2131755466;

    public static int repeticion_banda = 2131755467;

    public static int repeticion_cancelar = 2131755468;

    public static int repeticion_cargando = 2131755469;

    public static int repeticion_duracion = 2131755470;

    public static int repeticion_emitir = 2131755471;

    public static int repeticion_fragmento_elegido = 2131755472;

    public static int repeticion_pausar = 2131755473;

    public static int repeticion_previa = 2131755474;

    public static int repeticion_previa_no_se_pudo_abrir = 2131755475;

    public static int repeticion_previa_sin_imagen = 2131755476;

    public static int repeticion_rebobinar = 2131755477;

    public static int repeticion_reproducir = 2131755478;

    public static int repeticion_sin_grabado = 2131755479;

    public static int repeticion_titulo = 2131755480;

    public static int salida_al_aire = 2131755481;

    public static int salida_caida = 2131755482;

    public static int salida_conectando = 2131755483;

    public static int salida_desconectar = 2131755484;

    public static int salida_fuera = 2131755485;

    public static int salida_grabando = 2131755486;

    public static int salida_mas_opciones = 2131755487;

    public static int scene_show_league = 2131755488;

    public static int sin_destino = 2131755491;

    public static int sport_football = 2131755493;

    public static int state_key = 2131755495;

    public static int step_counter = 2131755499;

    public static int studio_camera_permission = 2131755500;

    public static int studio_destination_down = 2131755501;

    public static int studio_go_live = 2131755502;

    public static int studio_offline = 2131755503;

    public static int studio_parar = 2131755504;

    public static int studio_parar_confirmar = 2131755505;

    public static int studio_parar_seguir = 2131755506;

    public static int studio_reconnecting = 2131755507;

    public static int team_away = 2131755510;

    public static int team_home = 2131755511;

    public static int ultimo_cuando_key = 2131755515;

    public static int ultimo_key = 2131755516;

    public static int video_quality_detail_high = 2131755517;

    public static int video_quality_detail_low = 2131755518;

    public static int video_quality_detail_medium = 2131755519;

    public static int video_quality_high = 2131755520;

    public static int video_quality_hint = 2131755521;

    public static int video_quality_key = 2131755522;

    public static int video_quality_low = 2131755523;

    public static int video_quality_medium = 2131755524;

    public static int video_quality_title = 2131755525;

    public static int video_quality_value = 2131755526;

    public static int volver = 2131755527;

    public static int youtube_preparando = 2131755528;

    public static int youtube_visibility_private = 2131755529;

    public static int youtube_visibility_public = 2131755530;

    public static int youtube_visibility_unlisted = 2131755531;

    public static int zoom_marca_de_aumento = 2131755532;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_LiveStudio = 2131820823;

    private style() {
    }
  }

  public static final class xml {
    public static int rutas_archivos = 2131951617;

    private xml() {
    }
  }
}
