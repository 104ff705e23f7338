/*
 * Keeps one object per grammar rule in a static table and hands those objects out by number. The
 * abstract methods leave each rule's number, left-hand side and right-hand symbols to the
 * subclasses. isTerminal classifies a right-hand symbol from its spelling alone, by fetching it
 * through getRhs and testing its prefix. RULES is built once, when the class is first initialized,
 * with an unused null in slot 0 so that an entry's index equals the number in its class name. Each
 * static getter reads one fixed slot and constructs nothing, so repeated calls to the same getter
 * return the same object.
 */
package com.ibm.p8.engine.parser.core;

/**
 * A rule of the PHP grammar: its number, left-hand side and right-hand symbols. One subclass
 * RuleN per rule, 1 to 401; the static getRuleN() getters hand out one shared instance of each.
 * Right-hand symbols named T_... are terminals (see PHPParsersym), every other name is a
 * nonterminal and the left-hand side of some rule.
 */
public abstract class Rule
{
    /** Get the number of this grammar rule. */
    public abstract int getNumber();
    /** Get the nonTerminal on the left hand side of this rule. */
    public abstract String getLhs();
    /** Get the number of entries on the right hand side of this rule. */
    public abstract int getSize();
    /** Get the i'th entry on the right hand side, counted from 0. */
    public abstract String getRhs(int i);

    /**
     * Whether the i'th entry on the right hand side, counted from 0, is a terminal.
     */
    public boolean isTerminal(int i) {
        // The answer rests only on how the symbol is spelled: getRhs(i) is called once and tested
        // for an exact, case-sensitive prefix. So a symbol "T_ECHO" gives true, while "expr" or
        // "t_echo" gives false, and the bare name "T_" also counts as a terminal. No check against
        // getSize() is made here, so i must already lie in 0 to getSize()-1; what happens outside
        // that range is up to the subclass's getRhs. A null symbol from getRhs makes startsWith
        // throw a NullPointerException. The method is neither final nor static, so a subclass may
        // replace this test.
        return getRhs(i).startsWith("T_");
    }

    /** All rules, indexed by number; slot 0 is empty. */
    static final Rule[] RULES = {
        null,
        new Rule1(),
        new Rule2(),
        new Rule3(),
        new Rule4(),
        new Rule5(),
        new Rule6(),
        new Rule7(),
        new Rule8(),
        new Rule9(),
        new Rule10(),
        new Rule11(),
        new Rule12(),
        new Rule13(),
        new Rule14(),
        new Rule15(),
        new Rule16(),
        new Rule17(),
        new Rule18(),
        new Rule19(),
        new Rule20(),
        new Rule21(),
        new Rule22(),
        new Rule23(),
        new Rule24(),
        new Rule25(),
        new Rule26(),
        new Rule27(),
        new Rule28(),
        new Rule29(),
        new Rule30(),
        new Rule31(),
        new Rule32(),
        new Rule33(),
        new Rule34(),
        new Rule35(),
        new Rule36(),
        new Rule37(),
        new Rule38(),
        new Rule39(),
        new Rule40(),
        new Rule41(),
        new Rule42(),
        new Rule43(),
        new Rule44(),
        new Rule45(),
        new Rule46(),
        new Rule47(),
        new Rule48(),
        new Rule49(),
        new Rule50(),
        new Rule51(),
        new Rule52(),
        new Rule53(),
        new Rule54(),
        new Rule55(),
        new Rule56(),
        new Rule57(),
        new Rule58(),
        new Rule59(),
        new Rule60(),
        new Rule61(),
        new Rule62(),
        new Rule63(),
        new Rule64(),
        new Rule65(),
        new Rule66(),
        new Rule67(),
        new Rule68(),
        new Rule69(),
        new Rule70(),
        new Rule71(),
        new Rule72(),
        new Rule73(),
        new Rule74(),
        new Rule75(),
        new Rule76(),
        new Rule77(),
        new Rule78(),
        new Rule79(),
        new Rule80(),
        new Rule81(),
        new Rule82(),
        new Rule83(),
        new Rule84(),
        new Rule85(),
        new Rule86(),
        new Rule87(),
        new Rule88(),
        new Rule89(),
        new Rule90(),
        new Rule91(),
        new Rule92(),
        new Rule93(),
        new Rule94(),
        new Rule95(),
        new Rule96(),
        new Rule97(),
        new Rule98(),
        new Rule99(),
        new Rule100(),
        new Rule101(),
        new Rule102(),
        new Rule103(),
        new Rule104(),
        new Rule105(),
        new Rule106(),
        new Rule107(),
        new Rule108(),
        new Rule109(),
        new Rule110(),
        new Rule111(),
        new Rule112(),
        new Rule113(),
        new Rule114(),
        new Rule115(),
        new Rule116(),
        new Rule117(),
        new Rule118(),
        new Rule119(),
        new Rule120(),
        new Rule121(),
        new Rule122(),
        new Rule123(),
        new Rule124(),
        new Rule125(),
        new Rule126(),
        new Rule127(),
        new Rule128(),
        new Rule129(),
        new Rule130(),
        new Rule131(),
        new Rule132(),
        new Rule133(),
        new Rule134(),
        new Rule135(),
        new Rule136(),
        new Rule137(),
        new Rule138(),
        new Rule139(),
        new Rule140(),
        new Rule141(),
        new Rule142(),
        new Rule143(),
        new Rule144(),
        new Rule145(),
        new Rule146(),
        new Rule147(),
        new Rule148(),
        new Rule149(),
        new Rule150(),
        new Rule151(),
        new Rule152(),
        new Rule153(),
        new Rule154(),
        new Rule155(),
        new Rule156(),
        new Rule157(),
        new Rule158(),
        new Rule159(),
        new Rule160(),
        new Rule161(),
        new Rule162(),
        new Rule163(),
        new Rule164(),
        new Rule165(),
        new Rule166(),
        new Rule167(),
        new Rule168(),
        new Rule169(),
        new Rule170(),
        new Rule171(),
        new Rule172(),
        new Rule173(),
        new Rule174(),
        new Rule175(),
        new Rule176(),
        new Rule177(),
        new Rule178(),
        new Rule179(),
        new Rule180(),
        new Rule181(),
        new Rule182(),
        new Rule183(),
        new Rule184(),
        new Rule185(),
        new Rule186(),
        new Rule187(),
        new Rule188(),
        new Rule189(),
        new Rule190(),
        new Rule191(),
        new Rule192(),
        new Rule193(),
        new Rule194(),
        new Rule195(),
        new Rule196(),
        new Rule197(),
        new Rule198(),
        new Rule199(),
        new Rule200(),
        new Rule201(),
        new Rule202(),
        new Rule203(),
        new Rule204(),
        new Rule205(),
        new Rule206(),
        new Rule207(),
        new Rule208(),
        new Rule209(),
        new Rule210(),
        new Rule211(),
        new Rule212(),
        new Rule213(),
        new Rule214(),
        new Rule215(),
        new Rule216(),
        new Rule217(),
        new Rule218(),
        new Rule219(),
        new Rule220(),
        new Rule221(),
        new Rule222(),
        new Rule223(),
        new Rule224(),
        new Rule225(),
        new Rule226(),
        new Rule227(),
        new Rule228(),
        new Rule229(),
        new Rule230(),
        new Rule231(),
        new Rule232(),
        new Rule233(),
        new Rule234(),
        new Rule235(),
        new Rule236(),
        new Rule237(),
        new Rule238(),
        new Rule239(),
        new Rule240(),
        new Rule241(),
        new Rule242(),
        new Rule243(),
        new Rule244(),
        new Rule245(),
        new Rule246(),
        new Rule247(),
        new Rule248(),
        new Rule249(),
        new Rule250(),
        new Rule251(),
        new Rule252(),
        new Rule253(),
        new Rule254(),
        new Rule255(),
        new Rule256(),
        new Rule257(),
        new Rule258(),
        new Rule259(),
        new Rule260(),
        new Rule261(),
        new Rule262(),
        new Rule263(),
        new Rule264(),
        new Rule265(),
        new Rule266(),
        new Rule267(),
        new Rule268(),
        new Rule269(),
        new Rule270(),
        new Rule271(),
        new Rule272(),
        new Rule273(),
        new Rule274(),
        new Rule275(),
        new Rule276(),
        new Rule277(),
        new Rule278(),
        new Rule279(),
        new Rule280(),
        new Rule281(),
        new Rule282(),
        new Rule283(),
        new Rule284(),
        new Rule285(),
        new Rule286(),
        new Rule287(),
        new Rule288(),
        new Rule289(),
        new Rule290(),
        new Rule291(),
        new Rule292(),
        new Rule293(),
        new Rule294(),
        new Rule295(),
        new Rule296(),
        new Rule297(),
        new Rule298(),
        new Rule299(),
        new Rule300(),
        new Rule301(),
        new Rule302(),
        new Rule303(),
        new Rule304(),
        new Rule305(),
        new Rule306(),
        new Rule307(),
        new Rule308(),
        new Rule309(),
        new Rule310(),
        new Rule311(),
        new Rule312(),
        new Rule313(),
        new Rule314(),
        new Rule315(),
        new Rule316(),
        new Rule317(),
        new Rule318(),
        new Rule319(),
        new Rule320(),
        new Rule321(),
        new Rule322(),
        new Rule323(),
        new Rule324(),
        new Rule325(),
        new Rule326(),
        new Rule327(),
        new Rule328(),
        new Rule329(),
        new Rule330(),
        new Rule331(),
        new Rule332(),
        new Rule333(),
        new Rule334(),
        new Rule335(),
        new Rule336(),
        new Rule337(),
        new Rule338(),
        new Rule339(),
        new Rule340(),
        new Rule341(),
        new Rule342(),
        new Rule343(),
        new Rule344(),
        new Rule345(),
        new Rule346(),
        new Rule347(),
        new Rule348(),
        new Rule349(),
        new Rule350(),
        new Rule351(),
        new Rule352(),
        new Rule353(),
        new Rule354(),
        new Rule355(),
        new Rule356(),
        new Rule357(),
        new Rule358(),
        new Rule359(),
        new Rule360(),
        new Rule361(),
        new Rule362(),
        new Rule363(),
        new Rule364(),
        new Rule365(),
        new Rule366(),
        new Rule367(),
        new Rule368(),
        new Rule369(),
        new Rule370(),
        new Rule371(),
        new Rule372(),
        new Rule373(),
        new Rule374(),
        new Rule375(),
        new Rule376(),
        new Rule377(),
        new Rule378(),
        new Rule379(),
        new Rule380(),
        new Rule381(),
        new Rule382(),
        new Rule383(),
        new Rule384(),
        new Rule385(),
        new Rule386(),
        new Rule387(),
        new Rule388(),
        new Rule389(),
        new Rule390(),
        new Rule391(),
        new Rule392(),
        new Rule393(),
        new Rule394(),
        new Rule395(),
        new Rule396(),
        new Rule397(),
        new Rule398(),
        new Rule399(),
        new Rule400(),
        new Rule401()
    };

    /**
     * Rule numbers map straight onto array indexes: slot 0 holds null and no getter reads it, so
     * getRule1 reads index 1, which holds the element written as new Rule1(). Code that reaches
     * RULES directly by a computed number must start at 1, or it gets that null. Every getter here
     * returns a non-null object as long as no slot has been overwritten, since every other element
     * is a new expression.
     */
    public static Rule getRule1() { return RULES[1]; }
    /**
     * The first call to this or any other static getter triggers Rule's class initialization. That
     * runs the whole array initializer and constructs all 401 entries at once, not just the one
     * asked for. Instantiating any subclass for the first time has the same effect, because Java
     * initializes a superclass before its subclass. After that, each getter call costs only one
     * array read.
     */
    public static Rule getRule2() { return RULES[2]; }
    /**
     * While the array initializer is running, the RULES field is still unassigned. A constructor
     * of any entry that read RULES, or called one of these getters, would get null and fail with a
     * NullPointerException. Each entry must therefore be buildable without the table.
     */
    public static Rule getRule3() { return RULES[3]; }
    /**
     * If any entry's constructor throws during class initialization, the first use of Rule fails
     * with ExceptionInInitializerError. Later uses of the class fail with NoClassDefFoundError, so
     * one faulty entry makes every getter unusable, not only its own.
     */
    public static Rule getRule4() { return RULES[4]; }
    /**
     * Java guarantees that class initialization finishes before another thread can use the class.
     * Once any getter has returned, every thread therefore sees all 401 slots filled, and reading
     * them needs no locking as long as nobody writes a slot afterwards.
     */
    public static Rule getRule5() { return RULES[5]; }
    /**
     * RULES is final only as a reference; its slots can still be written. Because the field has no
     * access modifier, any class in this package can store into a slot. After such a write, the
     * matching getter returns the new object, or null if null was stored.
     */
    public static Rule getRule6() { return RULES[6]; }
    /**
     * Each call returns the object already sitting in slot 7, with no copy made. Two calls
     * therefore give references that compare equal with ==, and any state that object holds is
     * shared by every caller that obtained it.
     */
    public static Rule getRule7() { return RULES[7]; }
    /**
     * Nothing here checks that the object in slot 8 reports 8 from getNumber(). The table only
     * ties each index to a position in the initializer, so an entry listed out of order would be
     * returned by the getter for its position, not by the getter for its own number.
     */
    public static Rule getRule8() { return RULES[8]; }
    /**
     * The static table keeps all 401 objects reachable for as long as Rule stays loaded, so they
     * are never collected while the class is in use. Holding on to a returned rule therefore adds
     * no memory beyond what the table already holds.
     */
    public static Rule getRule9() { return RULES[9]; }
    /**
     * getRule10 reads index 10, which is the eleventh element because the null in slot 0 comes
     * first. The number in a getter's name is neither stored nor checked anywhere. The getter
     * name, the array index and the class written at that position must be changed together, or
     * the getter silently returns a different rule.
     */
    public static Rule getRule10() { return RULES[10]; }
    public static Rule getRule11() { return RULES[11]; }
    public static Rule getRule12() { return RULES[12]; }
    public static Rule getRule13() { return RULES[13]; }
    public static Rule getRule14() { return RULES[14]; }
    public static Rule getRule15() { return RULES[15]; }
    public static Rule getRule16() { return RULES[16]; }
    public static Rule getRule17() { return RULES[17]; }
    public static Rule getRule18() { return RULES[18]; }
    public static Rule getRule19() { return RULES[19]; }
    public static Rule getRule20() { return RULES[20]; }
    public static Rule getRule21() { return RULES[21]; }
    public static Rule getRule22() { return RULES[22]; }
    public static Rule getRule23() { return RULES[23]; }
    public static Rule getRule24() { return RULES[24]; }
    public static Rule getRule25() { return RULES[25]; }
    public static Rule getRule26() { return RULES[26]; }
    public static Rule getRule27() { return RULES[27]; }
    public static Rule getRule28() { return RULES[28]; }
    public static Rule getRule29() { return RULES[29]; }
    public static Rule getRule30() { return RULES[30]; }
    public static Rule getRule31() { return RULES[31]; }
    public static Rule getRule32() { return RULES[32]; }
    public static Rule getRule33() { return RULES[33]; }
    public static Rule getRule34() { return RULES[34]; }
    public static Rule getRule35() { return RULES[35]; }
    public static Rule getRule36() { return RULES[36]; }
    public static Rule getRule37() { return RULES[37]; }
    public static Rule getRule38() { return RULES[38]; }
    public static Rule getRule39() { return RULES[39]; }
    public static Rule getRule40() { return RULES[40]; }
    public static Rule getRule41() { return RULES[41]; }
    public static Rule getRule42() { return RULES[42]; }
    public static Rule getRule43() { return RULES[43]; }
    public static Rule getRule44() { return RULES[44]; }
    public static Rule getRule45() { return RULES[45]; }
    public static Rule getRule46() { return RULES[46]; }
    public static Rule getRule47() { return RULES[47]; }
    public static Rule getRule48() { return RULES[48]; }
    public static Rule getRule49() { return RULES[49]; }
    /**
     * Outside this package, the public getters are the only shown way to reach an entry, because
     * RULES itself is package-private. A caller that only learns a rule number at run time must
     * therefore live in this package and index RULES directly, remembering the null in slot 0.
     */
    public static Rule getRule50() { return RULES[50]; }
    public static Rule getRule51() { return RULES[51]; }
    public static Rule getRule52() { return RULES[52]; }
    public static Rule getRule53() { return RULES[53]; }
    public static Rule getRule54() { return RULES[54]; }
    public static Rule getRule55() { return RULES[55]; }
    public static Rule getRule56() { return RULES[56]; }
    public static Rule getRule57() { return RULES[57]; }
    public static Rule getRule58() { return RULES[58]; }
    public static Rule getRule59() { return RULES[59]; }
    public static Rule getRule60() { return RULES[60]; }
    public static Rule getRule61() { return RULES[61]; }
    public static Rule getRule62() { return RULES[62]; }
    public static Rule getRule63() { return RULES[63]; }
    public static Rule getRule64() { return RULES[64]; }
    public static Rule getRule65() { return RULES[65]; }
    public static Rule getRule66() { return RULES[66]; }
    public static Rule getRule67() { return RULES[67]; }
    public static Rule getRule68() { return RULES[68]; }
    public static Rule getRule69() { return RULES[69]; }
    public static Rule getRule70() { return RULES[70]; }
    public static Rule getRule71() { return RULES[71]; }
    public static Rule getRule72() { return RULES[72]; }
    public static Rule getRule73() { return RULES[73]; }
    public static Rule getRule74() { return RULES[74]; }
    public static Rule getRule75() { return RULES[75]; }
    public static Rule getRule76() { return RULES[76]; }
    public static Rule getRule77() { return RULES[77]; }
    public static Rule getRule78() { return RULES[78]; }
    public static Rule getRule79() { return RULES[79]; }
    public static Rule getRule80() { return RULES[80]; }
    public static Rule getRule81() { return RULES[81]; }
    public static Rule getRule82() { return RULES[82]; }
    public static Rule getRule83() { return RULES[83]; }
    public static Rule getRule84() { return RULES[84]; }
    public static Rule getRule85() { return RULES[85]; }
    public static Rule getRule86() { return RULES[86]; }
    public static Rule getRule87() { return RULES[87]; }
    public static Rule getRule88() { return RULES[88]; }
    public static Rule getRule89() { return RULES[89]; }
    public static Rule getRule90() { return RULES[90]; }
    public static Rule getRule91() { return RULES[91]; }
    public static Rule getRule92() { return RULES[92]; }
    public static Rule getRule93() { return RULES[93]; }
    public static Rule getRule94() { return RULES[94]; }
    public static Rule getRule95() { return RULES[95]; }
    public static Rule getRule96() { return RULES[96]; }
    public static Rule getRule97() { return RULES[97]; }
    public static Rule getRule98() { return RULES[98]; }
    public static Rule getRule99() { return RULES[99]; }
    /**
     * Slot 100 is preceded by 100 elements: the null plus Rule1 through Rule99. Inserting or
     * removing an entry anywhere earlier in the initializer would shift this getter, and every
     * later one, onto a different rule without any compile error.
     */
    public static Rule getRule100() { return RULES[100]; }
    public static Rule getRule101() { return RULES[101]; }
    public static Rule getRule102() { return RULES[102]; }
    public static Rule getRule103() { return RULES[103]; }
    public static Rule getRule104() { return RULES[104]; }
    public static Rule getRule105() { return RULES[105]; }
    public static Rule getRule106() { return RULES[106]; }
    public static Rule getRule107() { return RULES[107]; }
    public static Rule getRule108() { return RULES[108]; }
    public static Rule getRule109() { return RULES[109]; }
    public static Rule getRule110() { return RULES[110]; }
    public static Rule getRule111() { return RULES[111]; }
    public static Rule getRule112() { return RULES[112]; }
    public static Rule getRule113() { return RULES[113]; }
    public static Rule getRule114() { return RULES[114]; }
    public static Rule getRule115() { return RULES[115]; }
    public static Rule getRule116() { return RULES[116]; }
    public static Rule getRule117() { return RULES[117]; }
    public static Rule getRule118() { return RULES[118]; }
    public static Rule getRule119() { return RULES[119]; }
    public static Rule getRule120() { return RULES[120]; }
    public static Rule getRule121() { return RULES[121]; }
    public static Rule getRule122() { return RULES[122]; }
    public static Rule getRule123() { return RULES[123]; }
    public static Rule getRule124() { return RULES[124]; }
    public static Rule getRule125() { return RULES[125]; }
    public static Rule getRule126() { return RULES[126]; }
    public static Rule getRule127() { return RULES[127]; }
    public static Rule getRule128() { return RULES[128]; }
    public static Rule getRule129() { return RULES[129]; }
    public static Rule getRule130() { return RULES[130]; }
    public static Rule getRule131() { return RULES[131]; }
    public static Rule getRule132() { return RULES[132]; }
    public static Rule getRule133() { return RULES[133]; }
    public static Rule getRule134() { return RULES[134]; }
    public static Rule getRule135() { return RULES[135]; }
    public static Rule getRule136() { return RULES[136]; }
    public static Rule getRule137() { return RULES[137]; }
    public static Rule getRule138() { return RULES[138]; }
    public static Rule getRule139() { return RULES[139]; }
    public static Rule getRule140() { return RULES[140]; }
    public static Rule getRule141() { return RULES[141]; }
    public static Rule getRule142() { return RULES[142]; }
    public static Rule getRule143() { return RULES[143]; }
    public static Rule getRule144() { return RULES[144]; }
    public static Rule getRule145() { return RULES[145]; }
    public static Rule getRule146() { return RULES[146]; }
    public static Rule getRule147() { return RULES[147]; }
    public static Rule getRule148() { return RULES[148]; }
    public static Rule getRule149() { return RULES[149]; }
    /**
     * To walk the right-hand side of a returned rule, loop i from 0 to getSize()-1 and call
     * getRhs(i) or isTerminal(i) at each step. For a rule whose getSize() is 0 there is no valid
     * i, so neither method should be called on it. For a size of 3, valid positions are 0, 1 and
     * 2.
     */
    public static Rule getRule150() { return RULES[150]; }
    public static Rule getRule151() { return RULES[151]; }
    public static Rule getRule152() { return RULES[152]; }
    public static Rule getRule153() { return RULES[153]; }
    public static Rule getRule154() { return RULES[154]; }
    public static Rule getRule155() { return RULES[155]; }
    public static Rule getRule156() { return RULES[156]; }
    public static Rule getRule157() { return RULES[157]; }
    public static Rule getRule158() { return RULES[158]; }
    public static Rule getRule159() { return RULES[159]; }
    public static Rule getRule160() { return RULES[160]; }
    public static Rule getRule161() { return RULES[161]; }
    public static Rule getRule162() { return RULES[162]; }
    public static Rule getRule163() { return RULES[163]; }
    public static Rule getRule164() { return RULES[164]; }
    public static Rule getRule165() { return RULES[165]; }
    public static Rule getRule166() { return RULES[166]; }
    public static Rule getRule167() { return RULES[167]; }
    public static Rule getRule168() { return RULES[168]; }
    public static Rule getRule169() { return RULES[169]; }
    public static Rule getRule170() { return RULES[170]; }
    public static Rule getRule171() { return RULES[171]; }
    public static Rule getRule172() { return RULES[172]; }
    public static Rule getRule173() { return RULES[173]; }
    public static Rule getRule174() { return RULES[174]; }
    public static Rule getRule175() { return RULES[175]; }
    public static Rule getRule176() { return RULES[176]; }
    public static Rule getRule177() { return RULES[177]; }
    public static Rule getRule178() { return RULES[178]; }
    public static Rule getRule179() { return RULES[179]; }
    public static Rule getRule180() { return RULES[180]; }
    public static Rule getRule181() { return RULES[181]; }
    public static Rule getRule182() { return RULES[182]; }
    public static Rule getRule183() { return RULES[183]; }
    public static Rule getRule184() { return RULES[184]; }
    public static Rule getRule185() { return RULES[185]; }
    public static Rule getRule186() { return RULES[186]; }
    public static Rule getRule187() { return RULES[187]; }
    public static Rule getRule188() { return RULES[188]; }
    public static Rule getRule189() { return RULES[189]; }
    public static Rule getRule190() { return RULES[190]; }
    public static Rule getRule191() { return RULES[191]; }
    public static Rule getRule192() { return RULES[192]; }
    public static Rule getRule193() { return RULES[193]; }
    public static Rule getRule194() { return RULES[194]; }
    public static Rule getRule195() { return RULES[195]; }
    public static Rule getRule196() { return RULES[196]; }
    public static Rule getRule197() { return RULES[197]; }
    public static Rule getRule198() { return RULES[198]; }
    public static Rule getRule199() { return RULES[199]; }
    /**
     * The class comment says a symbol for which isTerminal is false is the left-hand side of some
     * rule. Finding those rules means scanning slots 1 to 401 and comparing each getLhs() with the
     * symbol, because the table is indexed only by rule number and not by left-hand side.
     */
    public static Rule getRule200() { return RULES[200]; }
    public static Rule getRule201() { return RULES[201]; }
    public static Rule getRule202() { return RULES[202]; }
    public static Rule getRule203() { return RULES[203]; }
    public static Rule getRule204() { return RULES[204]; }
    public static Rule getRule205() { return RULES[205]; }
    public static Rule getRule206() { return RULES[206]; }
    public static Rule getRule207() { return RULES[207]; }
    public static Rule getRule208() { return RULES[208]; }
    public static Rule getRule209() { return RULES[209]; }
    public static Rule getRule210() { return RULES[210]; }
    public static Rule getRule211() { return RULES[211]; }
    public static Rule getRule212() { return RULES[212]; }
    public static Rule getRule213() { return RULES[213]; }
    public static Rule getRule214() { return RULES[214]; }
    public static Rule getRule215() { return RULES[215]; }
    public static Rule getRule216() { return RULES[216]; }
    public static Rule getRule217() { return RULES[217]; }
    public static Rule getRule218() { return RULES[218]; }
    public static Rule getRule219() { return RULES[219]; }
    public static Rule getRule220() { return RULES[220]; }
    public static Rule getRule221() { return RULES[221]; }
    public static Rule getRule222() { return RULES[222]; }
    public static Rule getRule223() { return RULES[223]; }
    public static Rule getRule224() { return RULES[224]; }
    public static Rule getRule225() { return RULES[225]; }
    public static Rule getRule226() { return RULES[226]; }
    public static Rule getRule227() { return RULES[227]; }
    public static Rule getRule228() { return RULES[228]; }
    public static Rule getRule229() { return RULES[229]; }
    public static Rule getRule230() { return RULES[230]; }
    public static Rule getRule231() { return RULES[231]; }
    public static Rule getRule232() { return RULES[232]; }
    public static Rule getRule233() { return RULES[233]; }
    public static Rule getRule234() { return RULES[234]; }
    public static Rule getRule235() { return RULES[235]; }
    public static Rule getRule236() { return RULES[236]; }
    public static Rule getRule237() { return RULES[237]; }
    public static Rule getRule238() { return RULES[238]; }
    public static Rule getRule239() { return RULES[239]; }
    public static Rule getRule240() { return RULES[240]; }
    public static Rule getRule241() { return RULES[241]; }
    public static Rule getRule242() { return RULES[242]; }
    public static Rule getRule243() { return RULES[243]; }
    public static Rule getRule244() { return RULES[244]; }
    public static Rule getRule245() { return RULES[245]; }
    public static Rule getRule246() { return RULES[246]; }
    public static Rule getRule247() { return RULES[247]; }
    public static Rule getRule248() { return RULES[248]; }
    public static Rule getRule249() { return RULES[249]; }
    /**
     * Symbols are plain Strings. Comparing a getLhs() result with a getRhs(i) result should use
     * equals rather than ==, since the shown code does not guarantee that equal names are the same
     * String object.
     */
    public static Rule getRule250() { return RULES[250]; }
    public static Rule getRule251() { return RULES[251]; }
    public static Rule getRule252() { return RULES[252]; }
    public static Rule getRule253() { return RULES[253]; }
    public static Rule getRule254() { return RULES[254]; }
    public static Rule getRule255() { return RULES[255]; }
    public static Rule getRule256() { return RULES[256]; }
    public static Rule getRule257() { return RULES[257]; }
    public static Rule getRule258() { return RULES[258]; }
    public static Rule getRule259() { return RULES[259]; }
    public static Rule getRule260() { return RULES[260]; }
    public static Rule getRule261() { return RULES[261]; }
    public static Rule getRule262() { return RULES[262]; }
    public static Rule getRule263() { return RULES[263]; }
    public static Rule getRule264() { return RULES[264]; }
    public static Rule getRule265() { return RULES[265]; }
    public static Rule getRule266() { return RULES[266]; }
    public static Rule getRule267() { return RULES[267]; }
    public static Rule getRule268() { return RULES[268]; }
    public static Rule getRule269() { return RULES[269]; }
    public static Rule getRule270() { return RULES[270]; }
    public static Rule getRule271() { return RULES[271]; }
    public static Rule getRule272() { return RULES[272]; }
    public static Rule getRule273() { return RULES[273]; }
    public static Rule getRule274() { return RULES[274]; }
    public static Rule getRule275() { return RULES[275]; }
    public static Rule getRule276() { return RULES[276]; }
    public static Rule getRule277() { return RULES[277]; }
    public static Rule getRule278() { return RULES[278]; }
    public static Rule getRule279() { return RULES[279]; }
    public static Rule getRule280() { return RULES[280]; }
    public static Rule getRule281() { return RULES[281]; }
    public static Rule getRule282() { return RULES[282]; }
    public static Rule getRule283() { return RULES[283]; }
    public static Rule getRule284() { return RULES[284]; }
    public static Rule getRule285() { return RULES[285]; }
    public static Rule getRule286() { return RULES[286]; }
    public static Rule getRule287() { return RULES[287]; }
    public static Rule getRule288() { return RULES[288]; }
    public static Rule getRule289() { return RULES[289]; }
    public static Rule getRule290() { return RULES[290]; }
    public static Rule getRule291() { return RULES[291]; }
    public static Rule getRule292() { return RULES[292]; }
    public static Rule getRule293() { return RULES[293]; }
    public static Rule getRule294() { return RULES[294]; }
    public static Rule getRule295() { return RULES[295]; }
    public static Rule getRule296() { return RULES[296]; }
    public static Rule getRule297() { return RULES[297]; }
    public static Rule getRule298() { return RULES[298]; }
    public static Rule getRule299() { return RULES[299]; }
    /**
     * Rule overrides neither equals nor hashCode, so unless a subclass does, comparing two rules
     * falls back to object identity. Because each getter always hands out the one object from its
     * slot, a returned rule can serve directly as a map key with that identity meaning.
     */
    public static Rule getRule300() { return RULES[300]; }
    public static Rule getRule301() { return RULES[301]; }
    public static Rule getRule302() { return RULES[302]; }
    public static Rule getRule303() { return RULES[303]; }
    public static Rule getRule304() { return RULES[304]; }
    public static Rule getRule305() { return RULES[305]; }
    public static Rule getRule306() { return RULES[306]; }
    public static Rule getRule307() { return RULES[307]; }
    public static Rule getRule308() { return RULES[308]; }
    public static Rule getRule309() { return RULES[309]; }
    public static Rule getRule310() { return RULES[310]; }
    public static Rule getRule311() { return RULES[311]; }
    public static Rule getRule312() { return RULES[312]; }
    public static Rule getRule313() { return RULES[313]; }
    public static Rule getRule314() { return RULES[314]; }
    public static Rule getRule315() { return RULES[315]; }
    public static Rule getRule316() { return RULES[316]; }
    public static Rule getRule317() { return RULES[317]; }
    public static Rule getRule318() { return RULES[318]; }
    public static Rule getRule319() { return RULES[319]; }
    public static Rule getRule320() { return RULES[320]; }
    public static Rule getRule321() { return RULES[321]; }
    public static Rule getRule322() { return RULES[322]; }
    public static Rule getRule323() { return RULES[323]; }
    public static Rule getRule324() { return RULES[324]; }
    public static Rule getRule325() { return RULES[325]; }
    public static Rule getRule326() { return RULES[326]; }
    public static Rule getRule327() { return RULES[327]; }
    public static Rule getRule328() { return RULES[328]; }
    public static Rule getRule329() { return RULES[329]; }
    public static Rule getRule330() { return RULES[330]; }
    public static Rule getRule331() { return RULES[331]; }
    public static Rule getRule332() { return RULES[332]; }
    public static Rule getRule333() { return RULES[333]; }
    public static Rule getRule334() { return RULES[334]; }
    public static Rule getRule335() { return RULES[335]; }
    public static Rule getRule336() { return RULES[336]; }
    public static Rule getRule337() { return RULES[337]; }
    public static Rule getRule338() { return RULES[338]; }
    public static Rule getRule339() { return RULES[339]; }
    public static Rule getRule340() { return RULES[340]; }
    public static Rule getRule341() { return RULES[341]; }
    public static Rule getRule342() { return RULES[342]; }
    public static Rule getRule343() { return RULES[343]; }
    public static Rule getRule344() { return RULES[344]; }
    public static Rule getRule345() { return RULES[345]; }
    public static Rule getRule346() { return RULES[346]; }
    public static Rule getRule347() { return RULES[347]; }
    public static Rule getRule348() { return RULES[348]; }
    public static Rule getRule349() { return RULES[349]; }
    /**
     * The returned object is used through the Rule type, so calls such as getLhs, getSize and
     * isTerminal dispatch to whatever the subclass in slot 350 defines. isTerminal relies entirely
     * on getRhs, so that subclass must keep its getRhs and getSize consistent for the terminal
     * test to mean anything.
     */
    public static Rule getRule350() { return RULES[350]; }
    public static Rule getRule351() { return RULES[351]; }
    public static Rule getRule352() { return RULES[352]; }
    public static Rule getRule353() { return RULES[353]; }
    public static Rule getRule354() { return RULES[354]; }
    public static Rule getRule355() { return RULES[355]; }
    public static Rule getRule356() { return RULES[356]; }
    public static Rule getRule357() { return RULES[357]; }
    public static Rule getRule358() { return RULES[358]; }
    public static Rule getRule359() { return RULES[359]; }
    public static Rule getRule360() { return RULES[360]; }
    public static Rule getRule361() { return RULES[361]; }
    public static Rule getRule362() { return RULES[362]; }
    public static Rule getRule363() { return RULES[363]; }
    public static Rule getRule364() { return RULES[364]; }
    public static Rule getRule365() { return RULES[365]; }
    public static Rule getRule366() { return RULES[366]; }
    public static Rule getRule367() { return RULES[367]; }
    public static Rule getRule368() { return RULES[368]; }
    public static Rule getRule369() { return RULES[369]; }
    public static Rule getRule370() { return RULES[370]; }
    public static Rule getRule371() { return RULES[371]; }
    public static Rule getRule372() { return RULES[372]; }
    public static Rule getRule373() { return RULES[373]; }
    public static Rule getRule374() { return RULES[374]; }
    public static Rule getRule375() { return RULES[375]; }
    public static Rule getRule376() { return RULES[376]; }
    public static Rule getRule377() { return RULES[377]; }
    public static Rule getRule378() { return RULES[378]; }
    public static Rule getRule379() { return RULES[379]; }
    public static Rule getRule380() { return RULES[380]; }
    public static Rule getRule381() { return RULES[381]; }
    public static Rule getRule382() { return RULES[382]; }
    public static Rule getRule383() { return RULES[383]; }
    public static Rule getRule384() { return RULES[384]; }
    public static Rule getRule385() { return RULES[385]; }
    public static Rule getRule386() { return RULES[386]; }
    public static Rule getRule387() { return RULES[387]; }
    public static Rule getRule388() { return RULES[388]; }
    public static Rule getRule389() { return RULES[389]; }
    public static Rule getRule390() { return RULES[390]; }
    public static Rule getRule391() { return RULES[391]; }
    public static Rule getRule392() { return RULES[392]; }
    public static Rule getRule393() { return RULES[393]; }
    public static Rule getRule394() { return RULES[394]; }
    public static Rule getRule395() { return RULES[395]; }
    public static Rule getRule396() { return RULES[396]; }
    public static Rule getRule397() { return RULES[397]; }
    public static Rule getRule398() { return RULES[398]; }
    public static Rule getRule399() { return RULES[399]; }
    /**
     * Every getter uses a constant index. As long as RULES keeps its 402 elements, indexes 0
     * through 401, the bounds check the JVM makes on each array read cannot fail here.
     */
    public static Rule getRule400() { return RULES[400]; }
    /**
     * This getter reads the last slot, index 401 of a 402-element array. Adding a rule means
     * appending a new entry after Rule401 in the initializer together with a matching getter. A
     * getter for index 402 written without the new entry compiles and loads normally, but throws
     * ArrayIndexOutOfBoundsException each time it is called.
     */
    public static Rule getRule401() { return RULES[401]; }
}
