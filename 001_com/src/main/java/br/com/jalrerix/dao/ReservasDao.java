/*
 * Reads and writes Reservas records through SQL stored procedures and functions called over JDBC,
 * and most public methods open their own connection with abrirConexoes (inherited from
 * ConnectionFactory) and hand it back to fecharConexoes in a finally block. Four listing methods
 * each run one procedure and turn every row into a Reservas carrying one detail object: Torneio,
 * Escolinha, Associados or Manutencoes. For each of those rows they call pesquisaQuadrasReservadas
 * to load the attached Quadras. The cadastrar methods insert in a fixed order: the detail row
 * first, then the reservation row using a key returned by an earlier step, then one
 * RESERVAS_QUADRAS_ADD call per Quadras entry carrying the reservation key. Most failures are
 * caught and printed, so callers see an empty or partial list or a 0 result; BuscaAssociado
 * instead rethrows SQL errors as RuntimeException.
 */
package br.com.jalrerix.dao;

import br.com.jalrerix.bean.Associados;
import br.com.jalrerix.bean.Escolinha;
import br.com.jalrerix.bean.Manutencoes;
import br.com.jalrerix.bean.Quadras;
import br.com.jalrerix.bean.Reservas;
import br.com.jalrerix.bean.Torneio;
import br.com.jalrerix.model.ConnectionFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no fields, so each method works only on its own local connection, statement and result
 * set, and calls on one instance do not share state.
 */
public class ReservasDao extends ConnectionFactory {
    
    /**
     * Loads the Quadras linked to one reservation by calling RESERVAS_QUADRAS_GET with the
     * reservation code, the type code and the one-letter type, and fills only CODQUADRA and
     * ESPORTE on each entry. It opens a new connection on each call while the calling listing
     * method still holds its own, so a listing of N rows opens N extra connections. On no rows, or
     * on any exception (which is printed), it returns an empty list rather than null.
     */
    private List<Quadras> pesquisaQuadrasReservadas(int codReserva, int codTipoReserva, String tipoReserva) {        
        
        Connection conn = null;
        CallableStatement cstm = null;
        ResultSet rset = null;
        List<Quadras> quadras = new ArrayList();
        
        try {     
            conn = abrirConexoes(); 
            // With the "? = call" form the return value takes parameter index 1, so the three
            // inputs sit at indexes 2 to 4.
            cstm = conn.prepareCall("{ ? = call RESERVAS_QUADRAS_GET(?, ?, ?) }");
            // The return value has to be registered as an out parameter before execute, even
            // though only the result set is read here.
            cstm.registerOutParameter(1, java.sql.Types.INTEGER);
            cstm.setInt(2, codReserva);
            cstm.setInt(3, codTipoReserva);
            cstm.setString(4, tipoReserva);
            cstm.execute();
            
            // getResultSet gives the first result the call produced; if that result is an update
            // count, getResultSet returns null, rset.next() throws, and the catch leaves the list
            // empty.
            rset = cstm.getResultSet();
           
            while(rset.next()) { 
                Quadras setquadraCOD = new Quadras();
                setquadraCOD.setCodQuadra(rset.getInt("CODQUADRA"));
                setquadraCOD.setEsporte(rset.getString("ESPORTE")); 
                quadras.add(setquadraCOD); 
            }
            
        } catch(Exception ex) { 
            ex.printStackTrace();
        } finally {
            fecharConexoes(rset, cstm, null, conn);
        }
                        
        return quadras;      

    }        
    
        /**
         * Calls TORNEIO_GETS and builds one Reservas per row, with a Torneio filled from the same
         * row and the Quadras list fetched per reservation. The list keeps the procedure's row
         * order; on an exception the rows read before the failure are returned.
         */
        public ArrayList<Reservas> listarReservasTorneios() { 
    
        Connection conn = null;
        CallableStatement cstm = null;
        ResultSet rset = null;
        ArrayList<Reservas> reservasLista = new ArrayList<>();

        try {
            
            conn = abrirConexoes();
            cstm = conn.prepareCall("{ ? = call TORNEIO_GETS }");
            cstm.registerOutParameter(1, java.sql.Types.INTEGER);
            cstm.execute();
            rset = cstm.getResultSet();

            int codReserva; 
            int codTipoReserva;            
            String tipoReserva;
            Date dataInicial;
            Date dataFinal;
            Time horaInicial;
            Time horaFinal;
            Torneio torneio;            
            Reservas reserva;
            List<Quadras> quadras;
            
            while (rset.next()) { 
                codReserva = rset.getInt("CODRESERVA");
                codTipoReserva = rset.getInt("CODTIPO_RESERVA");
                tipoReserva = rset.getString("TIPO_RESERVA");
                // Replaces the one-letter code with a display label: "T" becomes "Torneio" and any
                // other code becomes "Outros". If TIPO_RESERVA is SQL NULL, getString gives null
                // and switching on a null String throws NullPointerException, which ends the loop
                // through the catch.
                switch (tipoReserva) {
                    case "T": 
                        tipoReserva = "Torneio";
                        break;
                    default:
                        tipoReserva = "Outros";    
                }
                dataInicial = rset.getDate("DATA_INICIAL");
                dataFinal = rset.getDate("DATA_FINAL");
                horaInicial = rset.getTime("HORA_INICIAL");
                horaFinal = rset.getTime("HORA_FINAL");    
                
                torneio = new Torneio();
                torneio.setCodTorneio(rset.getInt("CODTORNEIO"));
                torneio.setDescricao(rset.getString("DESCRICAO")); 
                torneio.setDiaSemanaInicio(rset.getInt("SEM_INICIO")); 
                torneio.setDiaSemanaFinal(rset.getInt("SEM_FINAL")); 
                
                // The literal "T" is passed because tipoReserva now holds the label "Torneio"
                // rather than the code the procedure expects.
                quadras = pesquisaQuadrasReservadas(codReserva, codTipoReserva, "T");

                // The four trailing constructor slots take the detail object by position. Across
                // the listing methods the order is Torneio, Escolinha, Associados, Manutencoes, so
                // only the first slot is filled here.
                reserva = new Reservas(codReserva, tipoReserva, codTipoReserva, dataInicial, dataFinal, horaInicial, horaFinal,
                                       quadras, torneio, null, null, null);                    
                reservasLista.add(reserva);
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on every exit, including after a caught exception. Variables that are still
            // null, for example when abrirConexoes failed, are passed as null.
            fecharConexoes(rset, cstm, null, conn);
        }

        return  reservasLista;
    }
    
	/**
	 * Same flow as listarReservasTorneios but calls ESCOLINHA_GETS and attaches an Escolinha built
	 * from the description and seven per-day flags (DOM through SAB).
	 */
	public ArrayList<Reservas> listarReservasEscolinhas() { 
    
        Connection conn = null;
        CallableStatement cstm = null;
        ResultSet rset = null;
        ArrayList<Reservas> reservasLista = new ArrayList<>();

        try {
            
            conn = abrirConexoes();
            cstm = conn.prepareCall("{ ? = call ESCOLINHA_GETS }");
            cstm.registerOutParameter(1, java.sql.Types.INTEGER);
            cstm.execute();
            rset = cstm.getResultSet();

            int codReserva; 
            int codTipoReserva;            
            String tipoReserva;
            Date dataInicial;
            Date dataFinal;
            Time horaInicial;
            Time horaFinal;
            Escolinha escolinha;            
            Reservas reserva;
            List<Quadras> quadras;
            
            while (rset.next()) { 
                codReserva = rset.getInt("CODRESERVA");
                codTipoReserva = rset.getInt("CODTIPO_RESERVA");
                tipoReserva = rset.getString("TIPO_RESERVA");
                // "E" becomes "Escolinha" and anything else becomes "Outros"; a NULL code ends the
                // loop the same way as in the Torneio listing.
                switch (tipoReserva) {
                	case "E": 
                		tipoReserva = "Escolinha";
                		break;
                	default:
                		tipoReserva = "Outros";    
                }
                dataInicial = rset.getDate("DATA_INICIAL");
                dataFinal = rset.getDate("DATA_FINAL");
                horaInicial = rset.getTime("HORA_INICIAL");
                horaFinal = rset.getTime("HORA_FINAL");     
                
                escolinha = new Escolinha();
                escolinha.setCodEscolinha(rset.getInt("CODESCOLINHA"));
                escolinha.setDescricao(rset.getString("DESCRICAO")); 
                // getBoolean returns false for SQL NULL, so a missing day flag reads as not set.
                escolinha.setDom(rset.getBoolean("DOM")); 
                escolinha.setSeg(rset.getBoolean("SEG")); 
                escolinha.setTer(rset.getBoolean("TER")); 
                escolinha.setQua(rset.getBoolean("QUA")); 
                escolinha.setQui(rset.getBoolean("QUI")); 
                escolinha.setSex(rset.getBoolean("SEX")); 
                escolinha.setSab(rset.getBoolean("SAB"));               
               
                // The code letter is passed as a literal because tipoReserva already holds the
                // label.
                quadras = pesquisaQuadrasReservadas(codReserva, codTipoReserva, "E");

                reserva = new Reservas(codReserva, tipoReserva, codTipoReserva, dataInicial, dataFinal, horaInicial, horaFinal,
                                       quadras, null, escolinha, null, null);
                reservasLista.add(reserva);

            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            fecharConexoes(rset, cstm, null, conn);
        }

        return  reservasLista;
    }

	/**
	 * Calls RESERVAS_ASSOCIADOS_GET and attaches to each reservation an Associados built from the
	 * socio columns of the same row, then loads its Quadras with type "A".
	 */
	public ArrayList<Reservas> listarReservasParaAssociados() { 
    
        Connection conn = null;
        CallableStatement cstm = null;
        ResultSet rset = null;
        ArrayList<Reservas> reservasLista = new ArrayList<>();

        try {
            
            conn = abrirConexoes();
            cstm = conn.prepareCall("{ ? = call RESERVAS_ASSOCIADOS_GET }");
            cstm.registerOutParameter(1, java.sql.Types.INTEGER);
            cstm.execute();
            rset = cstm.getResultSet();

            int codReserva; 
            int codTipoReserva;            
            String tipoReserva;
            Date dataInicial;
            Date dataFinal;
            Time horaInicial;
            Time horaFinal;
            Associados associados;            
            Reservas reserva;
            List<Quadras> quadras;
            int codAssociado;
            int matricula;
            String categoria;
            int numDependentes;
            String nome;
            String sobrenome;
            String celular;
            
            while (rset.next()) { 
                codReserva = rset.getInt("CODRESERVA");
                codTipoReserva = rset.getInt("CODTIPO_RESERVA");
                tipoReserva = rset.getString("TIPO_RESERVA");
                // "A" becomes "Associados" and any other code becomes "Outros".
                switch (tipoReserva) {
                	case "A": 
                		tipoReserva = "Associados";
                		break;
                	default:
                		tipoReserva = "Outros";    
                }
                dataInicial = rset.getDate("DATA_INICIAL");
                dataFinal = rset.getDate("DATA_FINAL");
                horaInicial = rset.getTime("HORA_INICIAL");
                horaFinal = rset.getTime("HORA_FINAL");  
                // The code comes from CODSOCIO here, while listarAssociadosDadosPessoais reads
                // CODASSOCIADO; each procedure has its own column names. SBNOME here and
                // SOBRE_NOME there are another such case.
                codAssociado = rset.getInt("CODSOCIO");
                matricula = rset.getInt("MATRICULA");
                categoria = rset.getString("CATEGORIA");
                numDependentes = rset.getInt("NUM_DEP");
                nome = rset.getString("NOME");
                sobrenome = rset.getString("SBNOME");
                // The phone field is set to an empty string instead of being read, so Associados
                // returned by this listing never carry a phone number.
                celular = "";
                
               
                // The constructor takes categoria before matricula, which is the reverse of the
                // order the columns are read in just above.
                associados = new Associados(codAssociado, categoria, matricula, numDependentes, nome, sobrenome, celular);                
              
                quadras = pesquisaQuadrasReservadas(codReserva, codTipoReserva, "A");

                reserva = new Reservas(codReserva, tipoReserva, codTipoReserva, dataInicial, dataFinal, horaInicial, horaFinal,
                                       quadras, null, null, associados, null);
                reservasLista.add(reserva);
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            fecharConexoes(rset, cstm, null, conn);
        }

        return  reservasLista;
    }
    
    /**
     * Calls MANUTENCAO_GETS and attaches a Manutencoes to each reservation that holds only its
     * code and total value; item lines are not loaded here.
     */
    public ArrayList<Reservas> listarReservasParaManutencoes() {
    
        Connection conn = null;
        CallableStatement cstm = null;
        ResultSet rset = null;
        ArrayList<Reservas> reservasLista = new ArrayList<>();

        try {
            
            conn = abrirConexoes();
            cstm = conn.prepareCall("{ ? = call MANUTENCAO_GETS }");
            cstm.registerOutParameter(1, java.sql.Types.INTEGER);
            cstm.execute();
            rset = cstm.getResultSet();

            int codReserva; 
            int codTipoReserva;  
            String tipoReserva;
            Date dataInicial;
            Date dataFinal;
            Time horaInicial;
            Time horaFinal;
            int codIManutencao;
            float valor_total;
            Manutencoes manutencao;            
            Reservas reserva;
            List<Quadras> quadras;
        
            while (rset.next()) { 
                codReserva = rset.getInt("CODRESERVA");
                codTipoReserva = rset.getInt("CODTIPO_RESERVA");
                tipoReserva = rset.getString("TIPO_RESERVA");
                switch (tipoReserva) {
                	case "M": 
                		// This label carries accents ("Manutenções"), while
                		// listarCalendarioReservas uses "Manutencao", so code that compares labels
                		// must use the text of the method that produced them.
                		tipoReserva = "Manutenções";
                		break;
                	default:
                		tipoReserva = "Outros";    
                }
                dataInicial = rset.getDate("DATA_INICIAL");
                dataFinal = rset.getDate("DATA_FINAL");
                horaInicial = rset.getTime("HORA_INICIAL");
                horaFinal = rset.getTime("HORA_FINAL"); 
                codIManutencao = rset.getInt("CODMANUTENCAO");
                // getFloat returns 0 for a NULL VALOR_TOTAL, so a missing total and a zero total
                // look the same.
                valor_total = rset.getFloat("VALOR_TOTAL");
                
                //Dados em Manutencoes
                manutencao = new Manutencoes();
                manutencao.setCodIManutencao(codIManutencao);
                manutencao.setValor_total(valor_total);
                
                quadras = pesquisaQuadrasReservadas(codReserva, codTipoReserva, "M");


                reserva = new Reservas(codReserva, tipoReserva, codTipoReserva, dataInicial, dataFinal, horaInicial, horaFinal,
                                       quadras, null, null, null, manutencao);

                reserva.setManutencoes(manutencao);
                reservasLista.add(reserva);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            fecharConexoes(rset, cstm, null, conn);
        }

        return  reservasLista;
    }
    
    /**
     * Calls ASSOCIADO_GETS and returns one Associados per row with all seven fields read,
     * including CELULAR. No Reservas or Quadras are involved.
     */
    public ArrayList<Associados> listarAssociadosDadosPessoais() { 
    
        Connection conn = null;
        CallableStatement cstm = null;
        ResultSet rset = null;
        ArrayList<Associados> reservasLista = new ArrayList<>();

        try {
            
            conn = abrirConexoes();
            cstm = conn.prepareCall("{ ? = call ASSOCIADO_GETS }");
            cstm.registerOutParameter(1, java.sql.Types.INTEGER);
            cstm.execute();
            rset = cstm.getResultSet();
            
            int codAssociado;
            int matricula;
            String categoria;
            int numDependentes;
            String nome;
            String sobrenome;
            String celular;
            Associados associados;

            while (rset.next()) { 
                codAssociado = rset.getInt("CODASSOCIADO");
                matricula = rset.getInt("MATRICULA");
                categoria = rset.getString("CATEGORIA");
                numDependentes = rset.getInt("NUM_DEP");
                nome = rset.getString("NOME");
                sobrenome = rset.getString("SOBRE_NOME");
                celular = rset.getString("CELULAR");
                
               
                associados = new Associados(codAssociado, categoria, matricula, numDependentes, nome, sobrenome, celular);                

                reservasLista.add(associados);
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            fecharConexoes(rset, cstm, null, conn);
        }

        return  reservasLista;
    }
    
    /**
     * Calls RESERVA_GETS for reservations of every type and builds light Reservas objects with no
     * Quadras and no detail object (all five trailing slots are null). The only extra field is a
     * descricao chosen per type.
     */
    public ArrayList<Reservas> listarCalendarioReservas() { 
    
        Connection conn = null;
        CallableStatement cstm = null;
        ResultSet rset = null;
        ArrayList<Reservas> reservasLista = new ArrayList<>();

        try {
            
            conn = abrirConexoes();
            cstm = conn.prepareCall("{ ? = call RESERVA_GETS }");
            cstm.registerOutParameter(1, java.sql.Types.INTEGER);
            cstm.execute();
            rset = cstm.getResultSet();

            int codReserva; 
            int codTipoReserva;            
            String tipoReserva;
            String descricao;          
            Date dataInicial;
            Date dataFinal;
            Time horaInicial;
            Time horaFinal;
            
            Reservas reserva;
            
            while (rset.next()) { 
                // Reset for each row; each switch branch below then sets its own value.
                descricao = "";                
                codReserva = rset.getInt("CODRESERVA");
                codTipoReserva = rset.getInt("CODTIPO_RESERVA");
                tipoReserva = rset.getString("TIPO_RESERVA");
                // Picks the label and descricao from the code. "E" and "T" take DESCRICAO from the
                // row, while "M", "A" and unknown codes reuse the label as descricao. For example,
                // a row with "M" gets both tipoReserva and descricao set to "Manutencao".
                switch (tipoReserva) {
                        
                	case "E": 
                		tipoReserva = "Escolinha";
                                descricao = rset.getString("DESCRICAO");
                		break;
                        
                        case "T": 
                		tipoReserva = "Torneio";
                                descricao = rset.getString("DESCRICAO");
                		break;
                        
                        case "M": 
                		tipoReserva = "Manutencao";
                                descricao = "Manutencao";
                		break;    
                                
                         case "A": 
                		tipoReserva = "Associado";
                                descricao = "Associado";
                		break;              
                                
                	default:
                		tipoReserva = "Outros";  
                                descricao = "Outros";
                                
                }
                                
                dataInicial = rset.getDate("DATA_INICIAL");
                dataFinal = rset.getDate("DATA_FINAL");
                horaInicial = rset.getTime("HORA_INICIAL");
                horaFinal = rset.getTime("HORA_FINAL");
                
                reserva = new Reservas(codReserva, tipoReserva, codTipoReserva, dataInicial, dataFinal, horaInicial, horaFinal,
                                       null, null, null, null, null);

                reserva.setDescricao(descricao);
                reservasLista.add(reserva);
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            fecharConexoes(rset, cstm, null, conn);
        }

        return  reservasLista;
    }    
    
    /**
     * Deletes a reservation in two calls on the same connection: first its Quadras links through
     * RESERVAS_QUADRAS_DEL, then the reservation row through RESERVA_DEL. This is the reverse of
     * the order the cadastrar methods insert them. The returned number is the count reported for
     * the second call.
     */
    public int excluirRegistroReserva(int codReserva) {

        Connection conn = null;
        CallableStatement cstm = null;
        ResultSet rset = null; 
        int qtdeUpd = 0;
        
        try {
            conn = abrirConexoes();
            
            /////EXCLUINDO RESERVAS DE QUADRAS
            cstm = conn.prepareCall("{ ? = call RESERVAS_QUADRAS_DEL(?) }");            
            cstm.registerOutParameter(1, java.sql.Types.INTEGER);
            cstm.setInt(2, codReserva);
            
            // executeUpdate returns the update count reported by the driver, not the function
            // value registered at index 1, which is never read here.
            qtdeUpd = cstm.executeUpdate();            
            
            /////EXCLUINDO RESERVA  
            cstm = conn.prepareCall("{ ? = call RESERVA_DEL(?) }");            
            cstm.registerOutParameter(1, java.sql.Types.INTEGER);
            cstm.setInt(2, codReserva);
            
            // This reassignment overwrites the count from the first call. If this call throws, the
            // method returns the first call's count instead.
            qtdeUpd = cstm.executeUpdate();
            
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            fecharConexoes(rset, cstm, null, conn);
        }

        return qtdeUpd;
    }
    
    /**
     * Inserts a Torneio, then a reservation pointing to it, then one link per Quadras entry, all
     * inside one transaction. It commits only when all keys are positive and neither conflict
     * check found a clash. It returns 1 after a commit and 0 after any rollback or exception.
     */
    public int cadastrarReservasTorneios(Reservas novareserva) {

        Connection conn = null;
        CallableStatement cstm = null;
        ResultSet rset = null;
        int qtdeUpd = 0;

        try {
           
            int primaryKeyInsertedONE;
            int primaryKeyInsertedTWO;
            int primaryKeyInsertedTHREE;
            List<Quadras> listaQuadras;
            int Data_flagConflitoUM;
            int Hora_flagConflitoUM;
            
            conn = abrirConexoes();            
            // With auto-commit off, the three kinds of insert form a single unit that the commit
            // or rollback at the end applies to together.
            conn.setAutoCommit(false);
            
            // Both checks run before any insert, each on its own new connection, so they see only
            // committed rows and not this method's pending ones; within an edit's transaction they
            // share its connection and no longer see the reservation it deleted. Either check
            // returns 0 when it catches an exception, which counts as no conflict.
            Data_flagConflitoUM = conflitoEntre_Datas(novareserva);
            Hora_flagConflitoUM = conflitoEntre_Horas(novareserva);
           
            /////INSERINDO TORNEIO
            cstm = conn.prepareCall("{ ? = call TORNEIO_ADD(?,?,?) }");            
            cstm.registerOutParameter(1, java.sql.Types.INTEGER);
            cstm.setString(2, novareserva.getTorneio().getDescricao());
            cstm.setInt(3, novareserva.getTorneio().getDiaSemanaInicio());
            cstm.setInt(4, novareserva.getTorneio().getDiaSemanaFinal());
            
            cstm.executeUpdate();
            // getInt(1) reads the function's return value, used as the new Torneio key and passed
            // to RESERVA_ADD as the type code.
            primaryKeyInsertedONE = cstm.getInt(1);
            
            /////INSERINDO RESERVA  
            cstm = conn.prepareCall("{ ? = call RESERVA_ADD(?,?,?,?,?,?,?) }");            
            cstm.registerOutParameter(1, java.sql.Types.INTEGER);
            cstm.setInt(2, novareserva.getCodReserva());
            cstm.setString(3, novareserva.getTipoReserva());
            // Parameter 4 is the code of the reservation's detail record. Across the cadastrar
            // methods it receives the Torneio key, the Escolinha key, the associate's matricula or
            // the Manutencoes key.
            cstm.setInt(4, primaryKeyInsertedONE);
            // java.util.Date values are converted through getTime; a null date throws
            // NullPointerException, which ends in the catch, a rollback and a 0 result.
            cstm.setDate(5, new java.sql.Date(novareserva.getDataInicial().getTime()));
            cstm.setDate(6, new java.sql.Date(novareserva.getDataFinal().getTime()));
            cstm.setTime(7, new Time(novareserva.getHoraInicial().getTime()));
            cstm.setTime(8, new Time(novareserva.getHoraFinal().getTime()));

            cstm.executeUpdate();
            primaryKeyInsertedTWO = cstm.getInt(1);
            // Starting at 0 means an empty Quadras list leaves this key at 0, so the check below
            // rolls back the whole insert.
            primaryKeyInsertedTHREE = 0;
           
            /////NA LISTA DE QUADRAS EM RESERVA, INSERINDO QUADRA POR QUADRA
            listaQuadras = novareserva.getQuadras();            
            for (Quadras quadras : listaQuadras) {
                 
               int numCodQuadra = quadras.getCodQuadra();
           
               cstm = conn.prepareCall("{ ? = call RESERVAS_QUADRAS_ADD(?,?,?) }");            
               cstm.registerOutParameter(1, java.sql.Types.INTEGER);
               cstm.setInt(2, numCodQuadra);
               cstm.setInt(3, primaryKeyInsertedTWO);
               cstm.setString(4, novareserva.getTipoReserva());
               cstm.executeUpdate();
               
               primaryKeyInsertedTHREE = cstm.getInt(1);      // fica com o último código inserido em quadras       
            }            
            
            // For example, keys 7, 12 and 30 with both flags 0 commit and return 1. The same keys
            // with the date flag at 1 print a message, roll back and return 0.
            if (primaryKeyInsertedONE > 0 && primaryKeyInsertedTWO > 0 && primaryKeyInsertedTHREE > 0) {
                if(Data_flagConflitoUM == 0 && Hora_flagConflitoUM == 0) {
                    qtdeUpd = 1;                    
                    conn.commit();
                } else {
                    System.out.println("\n\nOCORREU CONFLITO DE DATA E/OU HORA\n");
                    conn.rollback();
                }                                                    
            } else {
                conn.rollback();
            }            
            
        } catch (Exception e) {
            // Any exception rolls back the partial inserts. The original exception is not printed,
            // and qtdeUpd stays 0.
            try {
                conn.rollback();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } finally {
            fecharConexoes(rset, cstm, null, conn);
        }

        return qtdeUpd;
    }
    
    /**
     * Inserts an Escolinha with its description and seven day values, then the reservation using
     * the Escolinha key, then one link per Quadras entry. It does not touch auto-commit, call
     * commit or rollback, or run the conflict checks.
     */
    public int cadastrarReservasEscolinhas(Reservas novareserva) {

        Connection conn = null;
        CallableStatement cstm = null;
        ResultSet rset = null;
        int qtdeUpd = 0;

        try {
            
            int primaryKeyInsertedONE;
            int primaryKeyInsertedTWO;
            int primaryKeyInsertedTHREE;
            List<Quadras> listaQuadras;
            
            conn = abrirConexoes();
           
            /////INSERINDO ESCOLINHA
            cstm = conn.prepareCall("{ ? = call ESCOLINHA_ADD(?,?,?,?,?,?,?,?) }");            
            cstm.registerOutParameter(1, java.sql.Types.INTEGER);
            cstm.setString(2, novareserva.getEscolinha().getDescricao());
            cstm.setInt(3, novareserva.getEscolinha().getDom());
            cstm.setInt(4, novareserva.getEscolinha().getSeg());
            cstm.setInt(5, novareserva.getEscolinha().getTer());
            cstm.setInt(6, novareserva.getEscolinha().getQua());
            cstm.setInt(7, novareserva.getEscolinha().getQui());
            cstm.setInt(8, novareserva.getEscolinha().getSex());
            cstm.setInt(9, novareserva.getEscolinha().getSab());  
            
            cstm.executeUpdate();
            primaryKeyInsertedONE = cstm.getInt(1);
            
            /////INSERINDO RESERVA  
            cstm = conn.prepareCall("{ ? = call RESERVA_ADD(?,?,?,?,?,?,?) }");            
            cstm.registerOutParameter(1, java.sql.Types.INTEGER);
            cstm.setInt(2, novareserva.getCodReserva());
            cstm.setString(3, novareserva.getTipoReserva());
            cstm.setInt(4, primaryKeyInsertedONE);
            cstm.setDate(5, new java.sql.Date(novareserva.getDataInicial().getTime()));
            cstm.setDate(6, new java.sql.Date(novareserva.getDataFinal().getTime()));
            cstm.setTime(7, new Time(novareserva.getHoraInicial().getTime()));
            cstm.setTime(8, new Time(novareserva.getHoraFinal().getTime()));

            cstm.executeUpdate();
            primaryKeyInsertedTWO = cstm.getInt(1);
            primaryKeyInsertedTHREE = 0;
           
            /////NA LISTA DE QUADRAS EM RESERVA, INSERINDO QUADRA POR QUADRA
            listaQuadras = novareserva.getQuadras();  
            
            for (Quadras quadras : listaQuadras) {
               int numCodQuadra = quadras.getCodQuadra();
           
               cstm = conn.prepareCall("{ ? = call RESERVAS_QUADRAS_ADD(?,?,?) }");            
               cstm.registerOutParameter(1, java.sql.Types.INTEGER);
               cstm.setInt(2, numCodQuadra);
               cstm.setInt(3, primaryKeyInsertedTWO);
               cstm.setString(4, novareserva.getTipoReserva());
               cstm.executeUpdate();
               
               primaryKeyInsertedTHREE = cstm.getInt(1);         
            }           
            
            // Success returns the reservation key itself rather than 1. For example, a new key 42
            // returns 42, and a key of 0 or less returns 0.
            if (primaryKeyInsertedTWO > 0) {
                qtdeUpd = primaryKeyInsertedTWO;                    
            }            
                        
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            fecharConexoes(rset, cstm, null, conn);
        }

        return qtdeUpd;
    }
    
    /**
     * Inserts the reservation with the associate's matricula in the detail-code slot, then one
     * link per Quadras entry; no separate detail row is created. It returns 1 only when the
     * reservation key and the last link key are both positive, so an empty Quadras list gives 0.
     */
    public int cadastrarReservasAssociados(Reservas novareserva) {

        Connection conn = null;
        CallableStatement cstm = null;
        ResultSet rset = null;
        int qtdeUpd = 0;

        try {
           
            int primaryKeyInsertedONE;
            int primaryKeyInsertedTWO;
            List<Quadras> listaQuadras;
            
            conn = abrirConexoes();
           
            /////INSERINDO RESERVA  
            cstm = conn.prepareCall("{ ? = call RESERVA_ADD(?,?,?,?,?,?,?) }");            
            cstm.registerOutParameter(1, java.sql.Types.INTEGER);
            cstm.setInt(2, novareserva.getCodReserva());
            cstm.setString(3, novareserva.getTipoReserva());
            cstm.setInt(4, novareserva.getAssociados().getMatricula());
            cstm.setDate(5, new java.sql.Date(novareserva.getDataInicial().getTime()));
            cstm.setDate(6, new java.sql.Date(novareserva.getDataFinal().getTime()));
            cstm.setTime(7, new Time(novareserva.getHoraInicial().getTime()));
            cstm.setTime(8, new Time(novareserva.getHoraFinal().getTime()));

            cstm.executeUpdate();
            primaryKeyInsertedONE = cstm.getInt(1);
            primaryKeyInsertedTWO = 0;
           
            /////NA LISTA DE QUADRAS EM RESERVA, INSERINDO QUADRA POR QUADRA
            listaQuadras = novareserva.getQuadras();            
            for (Quadras quadras : listaQuadras) {
               int numCodQuadra = quadras.getCodQuadra();
           
               cstm = conn.prepareCall("{ ? = call RESERVAS_QUADRAS_ADD(?,?,?) }");            
               cstm.registerOutParameter(1, java.sql.Types.INTEGER);
               cstm.setInt(2, numCodQuadra);
               cstm.setInt(3, primaryKeyInsertedONE);
               cstm.setString(4, novareserva.getTipoReserva());
               cstm.executeUpdate();
               
               primaryKeyInsertedTWO = cstm.getInt(1);         
            }            
            
            if (primaryKeyInsertedONE > 0 && primaryKeyInsertedTWO > 0) {
                qtdeUpd = 1;                    
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            fecharConexoes(rset, cstm, null, conn);
        }

        return qtdeUpd;
    }
    
    /**
     * Inserts a Manutencoes total, then one item line per quantity, then the reservation pointing
     * to the new Manutencoes key, then one link per Quadras entry. It writes the new key back into
     * the caller's novareserva object.
     */
    public int cadastrarReservasManutencoes(Reservas novareserva) {

        Connection conn = null;
        CallableStatement cstm = null;
        ResultSet rset = null;
        int qtdeUpd = 0;

        try {
            
            int primaryKeyInsertedONE;
            List<Quadras> listaQuadras;

            
            conn = ConnectionFactory.abrirConexoes(); 
            
            /// INSERINDO MANUTENCAO
            cstm = conn.prepareCall("{ ? = call MANUTENCAO_INSERT(?) }"); 
            cstm.registerOutParameter(1, java.sql.Types.INTEGER);
            cstm.setFloat(2, novareserva.getManutencoes().getValor_total());
            cstm.executeUpdate();
            
            // The same returned key is stored both as the reservation's type code and as the
            // Manutencoes code. RESERVA_ADD reads the type code later, so this step has to come
            // first.
            novareserva.setCodTipoReserva(cstm.getInt(1));
            novareserva.getManutencoes().setCodIManutencao(cstm.getInt(1));   
            
            // INSERINDO ITEM MANUTENÇÃO        
            for (int i = 0; i < novareserva.getManutencoes().getQtd().size(); i++) {
                // The loop runs over the size of getQtd() and pairs item i with quantity i.
                // getItensManutencao therefore needs at least as many entries, or get(i) throws
                // and the method returns 0.
                cstm = conn.prepareCall("{ ? = call ITEM_MANUTENCAO_INSERT(?,?,?,?) }");            
                cstm.registerOutParameter(1, java.sql.Types.INTEGER);
                cstm.setFloat(2, novareserva.getManutencoes().getCodIManutencao());
                cstm.setInt(3, novareserva.getManutencoes().getItensManutencao().get(i).getCodItem());
                // The Integer element is unboxed, so a null quantity throws
                // NullPointerException.
                cstm.setInt(4, novareserva.getManutencoes().getQtd().get(i));
                cstm.setFloat(5, novareserva.getManutencoes().getItensManutencao().get(i).getValor()); 
                cstm.execute();
                cstm.clearParameters();
            }      
            
            
            /////INSERINDO RESERVA  
            cstm = conn.prepareCall("{ ? = call RESERVA_ADD(?,?,?,?,?,?,?) }");            
            cstm.registerOutParameter(1, java.sql.Types.INTEGER);
            cstm.setInt(2, novareserva.getCodReserva());
            cstm.setString(3, novareserva.getTipoReserva());
            cstm.setInt(4, novareserva.getCodTipoReserva());
            cstm.setDate(5, new java.sql.Date(novareserva.getDataInicial().getTime()));
            cstm.setDate(6, new java.sql.Date(novareserva.getDataFinal().getTime()));
            cstm.setTime(7, new Time(novareserva.getHoraInicial().getTime()));
            cstm.setTime(8, new Time(novareserva.getHoraFinal().getTime()));
          
            cstm.executeUpdate();
            primaryKeyInsertedONE = cstm.getInt(1);
           
            /////NA LISTA DE QUADRAS EM RESERVA, INSERINDO QUADRA POR QUADRA
            listaQuadras = novareserva.getQuadras();            
            for (Quadras quadras : listaQuadras) {
               int numCodQuadra = quadras.getCodQuadra();
           
               cstm = conn.prepareCall("{ ? = call RESERVAS_QUADRAS_ADD(?,?,?) }");            
               cstm.registerOutParameter(1, java.sql.Types.INTEGER);
               cstm.setInt(2, numCodQuadra);
               cstm.setInt(3, primaryKeyInsertedONE);
               cstm.setString(4, novareserva.getTipoReserva());
               cstm.executeUpdate();               
            }
            
            // The test is ">= 0", so a function value of 0 still returns 1; only a negative
            // reservation key gives 0. The return values of the link inserts are not read.
            if (primaryKeyInsertedONE >= 0) {
                qtdeUpd = 1;                    
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            fecharConexoes(rset, cstm, null, conn);
        }

        return qtdeUpd;
    }
    
    /**
     * Asks the scalar function dbo.fn_Datas_EmConflito how many existing entries clash with the
     * new date range, and turns any count above zero into 1. It opens its own connection, and any
     * exception is printed and yields 0, the same as "no conflict".
     */
    public int conflitoEntre_Datas(Reservas novareserva) {

        Connection conn = null;
        CallableStatement cstm = null;
        int flagConflito = 0;

        try {
           
            int qtdeConflitos;
            
            conn = abrirConexoes();
            
           /////VERIFICANDO DATAS EM CONFLITO
            cstm = conn.prepareCall("{ ? = call dbo.fn_Datas_EmConflito(?,?) }");            
            cstm.registerOutParameter(1, java.sql.Types.INTEGER);            
            cstm.setDate(2, new java.sql.Date(novareserva.getDataInicial().getTime()));
            cstm.setDate(3, new java.sql.Date(novareserva.getDataFinal().getTime()));            
            // The function's value is read from out parameter 1 after the call; the update count
            // returned by executeUpdate is ignored.
            cstm.executeUpdate();            
            qtdeConflitos = cstm.getInt(1);
            
            if (qtdeConflitos > 0) flagConflito = 1;  
            
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            fecharConexoes(null, cstm, null, conn);
        }

        return flagConflito;
    }
    
    /**
     * Same as conflitoEntre_Datas but passes only the start and end times to
     * dbo.fn_Horas_EmConflito, so the function gets no dates to go with the time range. A count of
     * 3, for example, yields 1, and 0 or an exception yields 0.
     */
    public int conflitoEntre_Horas(Reservas novareserva) {

        Connection conn = null;
        CallableStatement cstm = null;
        int flagConflito = 0;

        try {
            
            int qtdeConflitos;
            
            conn = abrirConexoes();
           
            /////VERIFICANDO HORAS EM CONFLITO
            cstm = conn.prepareCall("{ ? = call dbo.fn_Horas_EmConflito(?,?) }");            
            cstm.registerOutParameter(1, java.sql.Types.INTEGER);            
            cstm.setTime(2, new Time(novareserva.getHoraInicial().getTime()));
            cstm.setTime(3, new Time(novareserva.getHoraFinal().getTime()));            
            cstm.executeUpdate(); 
            qtdeConflitos = cstm.getInt(1);
            
            if (qtdeConflitos > 0) flagConflito = 1;       
            
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            fecharConexoes(null, cstm, null, conn);
        }

        return flagConflito;
    }
    
    /**
     * Looks up an associate by categoria and matricula through ASSOCIADO_GET and copies nome and
     * sobrenome into the object passed in, returning that same instance. With no matching row the
     * object comes back unchanged, and its other fields are never modified.
     */
    public Associados BuscaAssociado(Associados associado) {

        Connection conn = null;
        CallableStatement cstm = null;
        ResultSet rset = null;

        try {
            conn = ConnectionFactory.abrirConexoes(); 
            cstm = conn.prepareCall("{ ? = call ASSOCIADO_GET(?,?) }"); 
            cstm.registerOutParameter(1, java.sql.Types.INTEGER);
            cstm.setString(2, associado.getCategoria());
            cstm.setInt(3, associado.getMatricula());
            
            cstm.execute();
            rset = cstm.getResultSet();
            
            // Only the first row is used; any further matches are ignored.
            if (rset.next()) {
                    // JDBC matches column labels without regard to case, so lowercase "nome" and
                    // "sbnome" still find columns the procedure may return in upper case.
                    associado.setNome(rset.getString("nome"));
                    associado.setSobrenome(rset.getString("sbnome"));
            }
        } catch (SQLException ex) {
            // Unlike the other methods, this one lets a SQL failure reach the caller as an
            // unchecked exception carrying the driver message. The finally block still runs first.
            throw new RuntimeException("Erro na consulta SQL =" + ex.getMessage());
        } finally {
            fecharConexoes(rset, cstm, null, conn);
        }
        
        return associado;
    }
}
